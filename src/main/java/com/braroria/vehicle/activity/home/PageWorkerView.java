/*
 * Builds the page behind the Worker rows of the home screen from a layout, and wires five tappable
 * rows to worker screens. getView must come first: it inflates the layout, caches the two counter
 * labels and creates the Handler that initView needs. initView waits 200 ms, then looks up the
 * rows, attaches one shared listener and replaces the progress block with the body. stat starts a
 * background task that calls Stat.statistics(2) and, back on the UI thread, fills both labels from
 * the result.
 */
package com.braroria.vehicle.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyLog;
import com.braroria.vehicle.R;
import com.braroria.vehicle.activity.ComActivity;
import com.braroria.vehicle.activity.worker.WorkerAddActivity;
import com.braroria.vehicle.activity.worker.WorkerLogoutActivity;
import com.braroria.vehicle.activity.worker.WorkerNoUploadActivity;
import com.braroria.vehicle.activity.worker.WorkerUploadActivity;
import com.braroria.vehicle.impls.Stat;
import com.braroria.vehicle.impls.home;
import com.braroria.vehicle.models.StatInfo;

public class PageWorkerView extends View {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private FrameLayout mLayout = null;
	private Handler mHandler = null;
	
	private RelativeLayout mItemCollect = null;
	private RelativeLayout mItemNoUpload = null;
	private RelativeLayout mItemUpload = null;
	private RelativeLayout mItemBatch = null;
	private RelativeLayout mItemLogout = null;
	
	private TextView mStatNoupload = null;
	private TextView mStatLeave = null;
		
	/**
	 * One listener serves all five rows, and the view id chooses the screen. Because it is
	 * attached only inside initView's delayed runnable, taps before that runnable has run reach no
	 * handler.
	 */
	private OnClickListener mItemClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Each guard returns before any Intent exists, so a rejected tap starts no screen.
			if (MyClickUtils.isFastDoubleClick()) {
				return;
			}
			
			if (!home.validate(mContext)){
				return;
			}
			
			Intent intent = null;
			int id = v.getId();
			
			if (mItemCollect.getId() == id) {
				
				intent = new Intent(mContext, WorkerAddActivity.class);
				mContext.startActivity(intent);
				
			} else if (mItemNoUpload.getId() == id) {
				
				intent = new Intent(mContext, WorkerNoUploadActivity.class);
				mContext.startActivity(intent);
				
			} else if (mItemUpload.getId() == id) {
				
				intent = new Intent(mContext, WorkerUploadActivity.class);
				mContext.startActivity(intent);
				
			} else if (mItemLogout.getId() == id) {
					
				intent = new Intent(mContext, WorkerLogoutActivity.class);
				mContext.startActivity(intent);
				
			}  else if (mItemBatch.getId() == id) {
				
				intent = new Intent(mContext, ComActivity.class);
				// The batch row opens ComActivity with type 9 and an empty key, where PageTakeView
				// uses type 8.
				intent.putExtra("type", 9);
				intent.putExtra("key", "");
				mContext.startActivity(intent);
			}
		}
	};
	
	public PageWorkerView(Context mContext) {
		super(mContext);
		this.mContext = mContext;
	}

	public PageWorkerView(Context mContext, AttributeSet attrs, int defStyle) {
		super(mContext, attrs, defStyle);
		this.mContext = mContext;
	}

	public PageWorkerView(Context mContext, AttributeSet attrs) {
		super(mContext, attrs);
		this.mContext = mContext;
	}
	
	/**
	 * Must be called before initView, which posts through the Handler created here. The
	 * no-argument Handler takes the calling thread's Looper, so this must run on a Looper thread
	 * such as the UI thread. The returned layout has no parent and must be added by the caller.
	 */
	public View getView(){
		
		mInflater = LayoutInflater.from(mContext);
		mLayout = (FrameLayout) mInflater.inflate(R.layout.activity_home_page_worker, null);
		
		mStatNoupload = (TextView)mLayout.findViewById(R.id.text_stat_noupload);
		mStatLeave = (TextView)mLayout.findViewById(R.id.text_stat_leave);
		
		mHandler = new Handler();
		
		return mLayout;
	}
	
	/**
	 * The progress block stays up for the 200 ms delay, and repeated calls only redo the same
	 * lookups and listener assignments.
	 */
	public void initView(){
		
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				mItemCollect = (RelativeLayout)mLayout.findViewById(R.id.rlAddNew);
				mItemNoUpload = (RelativeLayout)mLayout.findViewById(R.id.rlNoUpload);
				mItemUpload = (RelativeLayout)mLayout.findViewById(R.id.rlUpload);
				mItemBatch = (RelativeLayout)mLayout.findViewById(R.id.rlBatch);
				mItemLogout = (RelativeLayout)mLayout.findViewById(R.id.rlLogout);
				
				// setOnClickListener below also makes a view clickable, so the AddNew row responds
				// to taps too.
				mItemNoUpload.setClickable(true);
				mItemUpload.setClickable(true);
				mItemBatch.setClickable(true);
				mItemLogout.setClickable(true);
				
				mItemCollect.setOnClickListener(mItemClickListener);
				mItemNoUpload.setOnClickListener(mItemClickListener);
				mItemUpload.setOnClickListener(mItemClickListener);
				mItemBatch.setOnClickListener(mItemClickListener);
				mItemLogout.setOnClickListener(mItemClickListener);
				
				// The body appears only once every row has its listener.
				mLayout.findViewById(R.id.linearLayoutProgress).setVisibility(View.GONE);
				mLayout.findViewById(R.id.linearLayoutBody).setVisibility(View.VISIBLE);
			}
		}, 200);
	}
	
	/**
	 * Each call builds a new task because an AsyncTask instance runs only once. The catch covers
	 * only an exception thrown by execute; errors during the query are logged inside the task.
	 */
	public void stat(){
		
		StatTask task = new StatTask();
		
		try {
			task.execute();
		} catch (Exception x) {
			MyLog.e("PageWorkerView->stat()" + x.getMessage());
		} finally {
			task = null;
		}
	}
	
	class StatTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * This starts as a fresh StatInfo, so when Stat.statistics throws, the labels receive that
		 * fresh object's workerNoupload and leaveNoupload values. A null result leaves both labels
		 * unchanged.
		 */
		private StatInfo statInfo = null;
		
		public StatTask() {
			super();
			statInfo = new StatInfo();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				
				statInfo = Stat.statistics(2);
				
			} catch (Exception ex) {
				MyLog.e("PageWorkerView->StatTask" + ex.getMessage());
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// Only mStatNoupload is tested here, covering stat running before getView has cached
			// the labels.
			if (mStatNoupload != null && statInfo != null) {
				
				mStatNoupload.setText(statInfo.workerNoupload);
				mStatLeave.setText(statInfo.leaveNoupload);
			}
			
			// Cleared after use because the task never runs again.
			statInfo = null;
		}
	}
}
