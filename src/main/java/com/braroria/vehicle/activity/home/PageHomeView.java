/*
 * Shows a home page with counts of records not yet uploaded and buttons that open the batch and
 * take screens. A caller must call getView first, which inflates the layout and creates the
 * Handler, and then initView, which posts the widget lookup and listener wiring to that Handler.
 * stat may be called at any time to refresh the counts on a background thread. The click listener
 * and StatTask both use the widget fields that the posted Runnable fills in, so both rely on
 * initView having run.
 */
package com.braroria.vehicle.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyLog;
import com.braroria.vehicle.R;
import com.braroria.vehicle.activity.ComActivity;
import com.braroria.vehicle.activity.take.TakeCarActivity;
import com.braroria.vehicle.impls.Settings;
import com.braroria.vehicle.impls.Stat;
import com.braroria.vehicle.impls.home;
import com.braroria.vehicle.models.StatInfo;

public class PageHomeView extends View {

	private Context				mContext					= null;
	private LayoutInflater		mInflater					= null;
	private FrameLayout			mLayout						= null;
	private Handler				mHandler					= null;
	private TextView			textViewCompanyName			= null;
	private TextView			textViewUndertakeStat		= null;
	private TextView			textViewNoTakeStat			= null;
	private TextView			textViewTakeStat			= null;
	private TextView			textViewWorkerStat			= null;
	private TextView			textViewLeaveStat			= null;
	private Button				buttonUndertakeBatch		= null;
	private Button				buttonTakeBatch				= null;
	private Button				buttonTake					= null;
	private Button				buttonWorkerBatch			= null;
	private Button				buttonLeaveBatch			= null;

	/**
	 * One listener serves all five buttons and tells them apart by comparing the clicked view's id
	 * with each button's id, so the buttons need distinct ids in the layout. The four batch
	 * buttons open ComActivity with a type extra and an empty key, and buttonTake opens
	 * TakeCarActivity with no extras.
	 */
	private OnClickListener		mItemClickListener			= new OnClickListener() {

																	@Override
																	public void onClick(View v) {
																		// This check comes before validate, so a suppressed
																		// repeat tap never reaches home.validate.
																		if (MyClickUtils.isFastDoubleClick()) {
																			return;
																		}
																		// Every target below depends on home.validate; when
																		// it returns false, nothing is started.
																		if (!home.validate(mContext)) {
																			return;
																		}

																		Intent intent = null;
																		int id = v.getId();
																		if (id == buttonUndertakeBatch.getId()) {
																			intent = new Intent(mContext, ComActivity.class);
																			intent.putExtra("type", 7);
																			intent.putExtra("key", "");
																			mContext.startActivity(intent);
																		} else if (id == buttonTakeBatch.getId()) {
																			intent = new Intent(mContext, ComActivity.class);
																			intent.putExtra("type", 8);
																			intent.putExtra("key", "");
																			mContext.startActivity(intent);
																		} else if (buttonWorkerBatch.getId() == id) {
																			intent = new Intent(mContext, ComActivity.class);
																			intent.putExtra("type", 9);
																			intent.putExtra("key", "");
																			mContext.startActivity(intent);
																		} else if (buttonLeaveBatch.getId() == id) {
																			intent = new Intent(mContext, ComActivity.class);
																			intent.putExtra("type", 10);
																			intent.putExtra("key", "");
																			mContext.startActivity(intent);
																		} else if (buttonTake.getId() == id) {
																			intent = new Intent(mContext, TakeCarActivity.class);
																			mContext.startActivity(intent);
																		}

																	}

																};

	public PageHomeView(Context context) {
		super(context);
		mContext = context;
	}

	public PageHomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public PageHomeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * Must run before initView, because it sets mLayout and creates mHandler, and initView uses
	 * both. The Handler binds to the Looper of the thread that calls this method.
	 */
	public View getView() {

		mInflater = LayoutInflater.from(mContext);
		mLayout = (FrameLayout) mInflater.inflate(R.layout.activity_home_page_stat, null);
		mHandler = new Handler();

		return mLayout;
	}

	public void initView() {
		// Posting delays the lookups until the Handler's thread reaches this Runnable, so the
		// widget fields stay null until then.
		mHandler.post(new Runnable() {

			@Override
			public void run() {

				textViewCompanyName = (TextView) mLayout.findViewById(R.id.textViewCompanyName);
				textViewUndertakeStat = (TextView) mLayout.findViewById(R.id.textViewUndertakeStat);
				textViewTakeStat = (TextView) mLayout.findViewById(R.id.textViewTakeStat);
				textViewNoTakeStat = (TextView) mLayout.findViewById(R.id.textViewNoTakeStat);
				textViewLeaveStat = (TextView) mLayout.findViewById(R.id.textViewLeaveStat);
				textViewWorkerStat = (TextView) mLayout.findViewById(R.id.textViewWorkerStat);
				buttonUndertakeBatch = (Button) mLayout.findViewById(R.id.btnUndertake);
				buttonTakeBatch = (Button) mLayout.findViewById(R.id.btnTake);
				buttonWorkerBatch = (Button) mLayout.findViewById(R.id.btnWorker);
				buttonLeaveBatch = (Button) mLayout.findViewById(R.id.btnLeave);
				buttonTake = (Button) mLayout.findViewById(R.id.btnNoTake);

				// 注册主项目点击事件
				buttonUndertakeBatch.setOnClickListener(mItemClickListener);
				buttonTakeBatch.setOnClickListener(mItemClickListener);
				buttonWorkerBatch.setOnClickListener(mItemClickListener);
				buttonLeaveBatch.setOnClickListener(mItemClickListener);
				buttonTake.setOnClickListener(mItemClickListener);

				// Placeholder text with zero counts, shown until a StatTask replaces it.
				textViewCompanyName.setText("未激活");
				textViewUndertakeStat.setText("未上传承接车辆【0】");
				textViewTakeStat.setText("未上传领取车辆【0】");
				textViewNoTakeStat.setText("未领取车辆总数【0】");
				textViewWorkerStat.setText("未上传从业人员【0】");
				textViewLeaveStat.setText("未上传离职信息【0】");

				// Hide the progress area and show the content area once the widgets are wired.
				mLayout.findViewById(R.id.linearLayoutProgress).setVisibility(View.GONE);
				mLayout.findViewById(R.id.linearLayoutBody).setVisibility(View.VISIBLE);

			}
		});
	}

	public void stat() {
		// A new task is created on each call because an AsyncTask instance can run only once.
		StatTask task = new StatTask();
		try {
			task.execute();
		} catch (Exception x) {
			// A failure to start the task is only logged, and the labels keep their previous text.
			MyLog.e("PageHomeView->stat()" + x.getMessage());
		}
	}

	class StatTask extends AsyncTask<Void, Void, Void> {

		private StatInfo	statInfo	= null;

		public StatTask() {
			// Starting from an empty StatInfo means the field is not null even if statistics
			// throws.
			statInfo = new StatInfo();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// If this throws, the assignment is skipped and the empty StatInfo from the
				// constructor stays, so its field values fill the labels. A null return instead
				// makes onPostExecute skip every update.
				statInfo = Stat.statistics(3);
			} catch (Exception x) {
				MyLog.e("PageHomeView->StatTask" + x.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread, so the TextViews can be set directly here.
			if (statInfo != null) {

				// A name that trims to empty, for example "  ", shows the not-activated label.
				// Otherwise the untrimmed name is shown.
				if (Settings.getCompanyName(mContext).trim().length() <= 0) {

					textViewCompanyName.setText("未激活");

				} else {

					textViewCompanyName.setText(Settings.getCompanyName(mContext));

				}
				// Each label puts its count between the brackets, so carNoupload = 5 gives
				// 未上传承接车辆【5】.
				textViewUndertakeStat.setText("未上传承接车辆【" + statInfo.carNoupload + "】");
				textViewTakeStat.setText("未上传领取车辆【" + statInfo.takeNoupload + "】");
				textViewNoTakeStat.setText("未领取车辆总数【" + statInfo.noTake + "】");
				textViewWorkerStat.setText("未上传从业人员【" + statInfo.workerNoupload + "】");
				textViewLeaveStat.setText("未上传离职信息【" + statInfo.leaveNoupload + "】");

			}
			// Drops the result once the labels are set.
			statInfo = null;
		}
	}

}
