/*
 * Full-screen activity that shows the default camera's preview on a SurfaceView, takes a JPEG, and
 * scales and saves it to a path. That path is given back to the caller in the "src" result extra.
 * onCreate reads the path, size and quality extras, wires the views, and opens the camera 100 ms
 * later, then enables Shoot. jpegCallback writes the file and swaps the preview for an image view
 * with Save and Delete. Save returns RESULT_OK, Delete goes back to the preview, and Cancel
 * returns RESULT_CANCELED. mIsPreview is the shared flag that initCamera, takePicture and
 * resetCamera check so that preview is started or stopped only once.
 */
package com.braroria.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braroria.vehicle.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

@SuppressWarnings("deprecation")
public class MyCameraPic extends Activity implements SurfaceHolder.Callback {

	/**
	 * Static, so one debounce time is shared by every instance of this activity.
	 */
	private static long lastClickTime;
	private static String TAG = "MyCamera";
	private SurfaceView mSurfaceView;
	private LinearLayout mImgLayout, mSurLayout;
	private Camera mCamera;
	private SurfaceHolder mSurfaceHolder;
	private TextView mShootPic, mSavePic, mDeletePic, mCancel;
	private ImageView mImageView;
	/**
	 * True only between startPreview and stopPreview.
	 */
	private boolean mIsPreview = false;
	private String mTempPicSrc = null;
	/**
	 * Defaults used when the extras are absent: 320x240 pixels at JPEG quality 65.
	 */
	private int mPicWidth = 320, mPicHeight = 240, mPicQuality = 65;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏

		setContentView(R.layout.activity_camera);
		if (!checkSDCard()) {
			showMsg("存储卡不存在");
		}

		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("src")) {
				mTempPicSrc = intent.getStringExtra("src");
			}
			// When storage is not mounted, getSDPath returns "", so the default becomes the
			// relative name "camera_temp.jpg".
			if (mTempPicSrc == null || mTempPicSrc.length() <= 0) {
				mTempPicSrc = getSDPath() + "camera_temp.jpg";
			}

			// 照片大小
			if (intent.hasExtra("width")) {
				mPicWidth = intent.getIntExtra("width", mPicWidth);
			}
			if (intent.hasExtra("height")) {
				mPicHeight = intent.getIntExtra("height", mPicHeight);
			}

			// 照片质量
			if (intent.hasExtra("quality")) {
				mPicQuality = intent.getIntExtra("quality", mPicQuality);
			}
		}
		setCameraPriview();
		setCamareControl();

		// Shoot stays disabled until this runs, and surfaceCreated uses that enabled state to tell
		// the first open from a reopen.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initCamera();
				mShootPic.setEnabled(true);
			}
		}, 100);
	}

	@Override
	protected void onPause() {
		// Stops preview, clears mIsPreview and releases the camera. Any exception is logged so
		// that super.onPause still runs.
		try {
			resetCamera();
			mCamera.release();
			mCamera = null;
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
		super.onPause();
	}

	private void setCameraPriview() {
		mImageView = (ImageView) findViewById(R.id.imgPriveiw);

		mSurLayout = (LinearLayout) findViewById(R.id.llSurfaceView);
		mImgLayout = (LinearLayout) findViewById(R.id.llImageView);

		mSurfaceView = (SurfaceView) findViewById(R.id.mSurfaceView); // 实例化主SurfaceView
		mSurfaceHolder = mSurfaceView.getHolder(); // 获取Holder
		mSurfaceHolder.addCallback(this);
		// Push buffers let the camera draw straight into the surface.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置Surface不需要维护自己的缓冲区
	}

	private void setCamareControl() {
		mShootPic = (TextView) findViewById(R.id.tvShoot); // 按钮_拍摄
		mSavePic = (TextView) findViewById(R.id.tvSave); // 按钮_保存
		mDeletePic = (TextView) findViewById(R.id.tvDelete); // 按钮_删除
		mCancel = (TextView) findViewById(R.id.tvCancel); // 按钮_取消

		mShootPic.setOnClickListener(mControlCameraClickListener);
		mSavePic.setOnClickListener(mControlCameraClickListener);
		mDeletePic.setOnClickListener(mControlCameraClickListener);
		mCancel.setOnClickListener(mControlCameraClickListener);
	}

	/**
	 * Opens the camera only when no preview is running, sets JPEG output, attaches the holder and
	 * starts preview. If Camera.open throws, mCamera is left unchanged and the second block runs
	 * only if it is non-null. If any later step fails, the camera is released and set to null, so
	 * the next call opens it again.
	 */
	private void initCamera() {
		if (!mIsPreview) {
			try {
				mCamera = Camera.open();
			} catch (Exception ex) {
				Log.e(TAG, ex.getMessage());
			}
		}
		if (mCamera != null && !mIsPreview) {
			try {
				Log.i(TAG, "inside the camera"); // 类型设置及SurfaceHolder加载
				mCamera.setPreviewDisplay(mSurfaceHolder);

				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setPictureFormat(ImageFormat.JPEG);// 设置照片输出的格式
				mCamera.setParameters(parameters);

				mCamera.setPreviewDisplay(mSurfaceHolder);
				mCamera.startPreview();
				mIsPreview = true;
				Log.i(TAG, "startPreview");
			} catch (Exception ex) {
				if (null != mCamera) {
					mCamera.release();
					mCamera = null;
				}
				showMsg("initCamera error.");
				Log.e(TAG, ex.getMessage());
			}
		}
	}

	/**
	 * Ignored unless preview is running. The camera calls the shutter, raw and jpeg callbacks in
	 * that order.
	 */
	private void takePicture() {
		if (mCamera != null && mIsPreview) {
			mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);
		}
	}

	private void resetCamera() {
		if (mCamera != null && mIsPreview) {
			mCamera.stopPreview();
			Log.i(TAG, "stopPreview");
			mIsPreview = false;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A surface made again on return reopens the camera that onPause released. The first
		// open is the delayed one in onCreate, which also enables Shoot.
		if (mShootPic.isEnabled()) {
			initCamera();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// When onPause has already released the camera, mCamera is null here and the exception is
		// caught and logged.
		try {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			Log.i(TAG, "Surface Destroyed");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private final View.OnClickListener mControlCameraClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Drops any tap within a second of the last accepted one, on any button.
			if (MyCameraPic.isFastDoubleClick()) {
				return;
			}

			int id = v.getId();
			if (mShootPic.getId() == id) {
				if (checkSDCard()) {
					takePicture();
				} else {
					showMsg("存储卡不存在");
				}
			} else if (mSavePic.getId() == id) {
				// Returns the path that jpegCallback wrote; the activity does not check here that
				// a picture was taken.
				Intent intent = new Intent();
				intent.putExtra("src", mTempPicSrc);
				setResult(RESULT_OK, intent);
				finish();
			} else if (mDeletePic.getId() == id) {
				// Only switches the views back to the live preview. The file at mTempPicSrc stays
				// until the next shot overwrites it.
				mSurLayout.setVisibility(View.VISIBLE);
				mImgLayout.setVisibility(View.INVISIBLE);

				mShootPic.setVisibility(View.VISIBLE);
				mSavePic.setVisibility(View.INVISIBLE);
				mDeletePic.setVisibility(View.INVISIBLE);
			} else if (mCancel.getId() == id) {
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	};

	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
		}
	};

	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

		}
	};

	private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Scales to exactly mPicWidth by mPicHeight, whatever the source ratio, so a 1920x1080
			// capture becomes 320x240.
			Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
			bm = Bitmap.createScaledBitmap(bm, mPicWidth, mPicHeight, true);

			File myCaptureFile = new File(mTempPicSrc);
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
				try {
					bm.compress(Bitmap.CompressFormat.JPEG, mPicQuality, bos);
					bos.flush();
				} finally {
					bos.close();
				}
				mImageView.setImageBitmap(bm);

				// Preview stops after a capture, so it is restarted here behind the image view,
				// ready for Delete.
				resetCamera();
				initCamera();

				// 切换到图片预览
				mSurLayout.setVisibility(View.INVISIBLE);
				mImgLayout.setVisibility(View.VISIBLE);

				mShootPic.setVisibility(View.INVISIBLE);
				mSavePic.setVisibility(View.VISIBLE);
				mDeletePic.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				// The preview stays up for another shot, as after a saved one.
				showMsg("照片保存失败");
				resetCamera();
				initCamera();
			}
		}
	};

	private void showMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * True only when the external storage state is MEDIA_MOUNTED.
	 */
	private boolean checkSDCard() {
		/** 判斷是否存在 **/
		boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		return exist;
	}

	/**
	 * Returns the storage root with a trailing slash, or "" when it is not mounted.
	 */
	private String getSDPath() {
		String path = "";
		if (checkSDCard()) {
			path = Environment.getExternalStorageDirectory().getPath() + "/";
		}

		return path;
	}

	/**
	 * Only an accepted click updates lastClickTime. With an accepted click at 0 ms, a tap at 600
	 * ms is ignored and a tap at 1200 ms is accepted. A gap of zero or less, such as from a clock
	 * moved back, is also accepted.
	 */
	private static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
