/*
 * Builds a receive page whose rows open the undertake screens and a batch screen, plus one count
 * of records not yet uploaded. getView inflates the layout, finds the count TextView and creates
 * the Handler. initView then posts the lookup and wiring of the four clickable rows. stat runs a
 * StatTask whose result is written to the count TextView on the UI thread. The rows get their
 * listener only inside the posted Runnable, after their fields are assigned, so every dispatched
 * click can compare against set fields.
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
import com.braroria.vehicle.activity.undertake.UndertakeActivity;
import com.braroria.vehicle.activity.undertake.UndertakeNoUploadActivity;
import com.braroria.vehicle.activity.undertake.UndertakeUploadActivity;
import com.braroria.vehicle.impls.Stat;
import com.braroria.vehicle.impls.home;
import com.braroria.vehicle.models.StatInfo;

public class PageReceiveView extends View {

	private Context				mContext		= null;
	private LayoutInflater		mInflater		= null;
	private FrameLayout			mLayout			= null;
	private Handler				mHandler		= null;
	private RelativeLayout		mItemCollect	= null;
	private RelativeLayout		mItemNoUpload	= null;
	private RelativeLayout		mItemUpload		= null;
	private RelativeLayout		mItemBatch		= null;
	private TextView			mStatNoupload	= null;

	/**
	 * One listener serves all four rows and dispatches by view id. Three rows open an undertake
	 * activity with no extras, and the batch row opens ComActivity with type 7 and an empty key.
	 */
	private OnClickListener		mItemClickListener	= new OnClickListener() {

														@Override
														public void onClick(View v) {

															// Fast repeat taps are dropped first, and then
															// home.validate must pass before any screen starts.
															if (MyClickUtils.isFastDoubleClick()) {
																return;
															}
															if (!home.validate(mContext)) {
																return;
															}

															Intent intent = null;
															int id = v.getId();
															if (id == mItemCollect.getId()) {
																intent = new Intent(mContext, UndertakeActivity.class);
																mContext.startActivity(intent);
															} else if (id == mItemNoUpload.getId()) {
																intent = new Intent(mContext, UndertakeNoUploadActivity.class);
																mContext.startActivity(intent);
															} else if (id == mItemUpload.getId()) {
																intent = new Intent(mContext, UndertakeUploadActivity.class);
																mContext.startActivity(intent);
															} else if (mItemBatch.getId() == id) {
																intent = new Intent(mContext, ComActivity.class);
																intent.putExtra("type", 7);
																intent.putExtra("key", "");
																mContext.startActivity(intent);
															}

														}

													};

	public PageReceiveView(Context context) {
		super(context);
		mContext = context;
	}

	public PageReceiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public PageReceiveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public View getView() {

		mInflater = LayoutInflater.from(mContext);
		mLayout = (FrameLayout) mInflater.inflate(R.layout.activity_home_page_receive, null);
		// Looked up here rather than in initView, so a StatTask that finishes before the posted
		// Runnable runs can still write its count.
		mStatNoupload = (TextView) mLayout.findViewById(R.id.text_stat_noupload);
		// Bound to the Looper of the thread that calls getView. initView posts to this Handler, so
		// getView must come first.
		mHandler = new Handler();

		return mLayout;
	}

	public void initView() {
		// This work waits in the Handler's queue, and the row fields stay null until it runs.
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				mItemCollect = (RelativeLayout) mLayout.findViewById(R.id.rlCollect);
				mItemNoUpload = (RelativeLayout) mLayout.findViewById(R.id.rlNoUpload);
				mItemUpload = (RelativeLayout) mLayout.findViewById(R.id.rlUpload);
				mItemBatch = (RelativeLayout) mLayout.findViewById(R.id.rlBatch);

				// 设置主项目显示属性
				mItemCollect.setClickable(true);
				mItemNoUpload.setClickable(true);
				mItemUpload.setClickable(true);
				mItemBatch.setClickable(true);

				// 注册主项目点击事件
				mItemCollect.setOnClickListener(mItemClickListener);
				mItemNoUpload.setOnClickListener(mItemClickListener);
				mItemUpload.setOnClickListener(mItemClickListener);
				mItemBatch.setOnClickListener(mItemClickListener);

				// Hide the progress area and show the rows once all listeners are registered.
				mLayout.findViewById(R.id.linearLayoutProgress).setVisibility(View.GONE);
				mLayout.findViewById(R.id.linearLayoutBody).setVisibility(View.VISIBLE);

			}
		});
	}

	public void stat() {
		// A new task is created for each call because an AsyncTask runs only once. A failure to
		// start it is only logged.
		StatTask task = new StatTask();
		try {
			task.execute();
		} catch (Exception x) {
			MyLog.e("PageReceiveView->stat()" + x.getMessage());
		}
	}

	class StatTask extends AsyncTask<Void, Void, Void> {

		private StatInfo	statInfo	= null;

		public StatTask() {
			statInfo = new StatInfo();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// If this throws, the empty StatInfo from the constructor is kept and its
				// carNoupload is shown. A null result leaves the text unchanged.
				statInfo = Stat.statistics(0);
			} catch (Exception x) {
				MyLog.e("PageReceiveView->StatTask" + x.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// The update runs only when both values exist. mStatNoupload is null if getView never
			// ran, and statInfo is null if statistics returned null.
			if (mStatNoupload != null && statInfo != null) {
				mStatNoupload.setText(statInfo.carNoupload);
			}
			// Releases the result after the update.
			statInfo = null;
		}
	}

}
