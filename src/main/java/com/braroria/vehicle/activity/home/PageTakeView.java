/*
 * Builds the page behind the Take rows of the home screen from a layout, and wires its four
 * tappable rows to other screens. Callers must call getView first, which inflates the layout,
 * caches the counter label and creates the Handler. They then call initView, which after 200 ms
 * looks up the rows, attaches one shared listener and swaps the progress block for the body. stat
 * runs a background task that fetches figures through Stat.statistics(1) and writes one of them
 * into the counter label on the UI thread.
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
import com.braroria.vehicle.activity.take.TakeCarActivity;
import com.braroria.vehicle.activity.take.TakeListActivity;
import com.braroria.vehicle.impls.Stat;
import com.braroria.vehicle.impls.home;
import com.braroria.vehicle.models.StatInfo;

public class PageTakeView extends View {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private FrameLayout mLayout = null;
	private Handler mHandler = null;
	
	private RelativeLayout mItemCollect = null;
	private RelativeLayout mItemNoUpload = null;
	private RelativeLayout mItemUpload = null;
	private RelativeLayout mItemBatch = null;
	
	private TextView mStatNoupload = null;
		
	/**
	 * One listener serves all four rows, and the tapped view's id picks the target screen. It is
	 * attached only inside initView's delayed runnable, so it can fire only after that runnable
	 * has looked the rows up.
	 */
	private OnClickListener mItemClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Both guards return before any Intent is built, so a rejected tap opens nothing.
			if (MyClickUtils.isFastDoubleClick()) {
				return;
			}
			
			if (!home.validate(mContext)){
				return;
			}
			
			Intent intent = null;
			int id = v.getId();
			
			if (id == mItemCollect.getId()) {
				
				intent = new Intent(mContext, TakeCarActivity.class);
				mContext.startActivity(intent);
				
			} else if (id == mItemNoUpload.getId()) {
				
				intent = new Intent(mContext, TakeListActivity.class);
				// The NoUpload and Upload rows open the same list screen, and only this boolean
				// extra tells them apart.
				intent.putExtra("is_upload", false);
				mContext.startActivity(intent);
				
			} else if (id == mItemUpload.getId()) {
				
				intent = new Intent(mContext, TakeListActivity.class);
				intent.putExtra("is_upload", true);
				mContext.startActivity(intent);
				
			} else if (id == mItemBatch.getId()) {
				
				intent = new Intent(mContext, ComActivity.class);
				// The batch row opens ComActivity with an empty key; PageWorkerView sends type 9
				// to the same activity.
				intent.putExtra("type", 8);
				intent.putExtra("key", "");
				mContext.startActivity(intent);
			}
		}
	};
	
	public PageTakeView(Context mContext) {
		super(mContext);
		this.mContext = mContext;
	}

	public PageTakeView(Context mContext, AttributeSet attrs, int defStyle) {
		super(mContext, attrs, defStyle);
		this.mContext = mContext;
	}

	public PageTakeView(Context mContext, AttributeSet attrs) {
		super(mContext, attrs);
		this.mContext = mContext;
	}
	
	/**
	 * Must run before initView, which posts through the Handler created here. A no-argument
	 * Handler binds to the calling thread's Looper, so this needs a thread that has one, such as
	 * the UI thread. The layout is inflated with no parent, so the caller has to attach the
	 * returned view itself.
	 */
	public View getView(){
		
		mInflater = LayoutInflater.from(mContext);
		mLayout = (FrameLayout) mInflater.inflate(R.layout.activity_home_page_take, null);
		
		mStatNoupload = (TextView) mLayout.findViewById(R.id.text_stat_noupload);
			
		mHandler = new Handler();
		
		return mLayout;
	}
	
	/**
	 * Until the delayed work runs, the progress block stays visible and taps have no listener.
	 * Calling this twice posts the work twice, which only reassigns the same rows and listener.
	 */
	public void initView(){
		
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				mItemCollect = (RelativeLayout)mLayout.findViewById(R.id.rlCollect);
				mItemNoUpload = (RelativeLayout)mLayout.findViewById(R.id.rlNoUpload);
				mItemUpload = (RelativeLayout)mLayout.findViewById(R.id.rlUpload);
				mItemBatch = (RelativeLayout)mLayout.findViewById(R.id.rlBatch);
				
				mItemCollect.setClickable(true);
				mItemNoUpload.setClickable(true);
				mItemUpload.setClickable(true);
				mItemBatch.setClickable(true);
				
				mItemCollect.setOnClickListener(mItemClickListener);
				mItemNoUpload.setOnClickListener(mItemClickListener);
				mItemUpload.setOnClickListener(mItemClickListener);
				mItemBatch.setOnClickListener(mItemClickListener);
				
				// The body is shown only after every row has its listener.
				mLayout.findViewById(R.id.linearLayoutProgress).setVisibility(View.GONE);
				mLayout.findViewById(R.id.linearLayoutBody).setVisibility(View.VISIBLE);
			}
		}, 200);
	}
	
	/**
	 * A fresh StatTask is made on each call because an AsyncTask instance can execute only once.
	 * The catch logs only failures from execute itself; errors inside the background work are
	 * logged by the task.
	 */
	public void stat(){
		
		StatTask task = new StatTask();
		
		try {
			task.execute();
		} catch (Exception x) {
			MyLog.e("PageTakeView->stat()" + x.getMessage());
		} finally {
			task = null;
		}
	}
	
	class StatTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * This starts as a fresh StatInfo, so if Stat.statistics throws, onPostExecute writes that
		 * fresh object's takeNoupload into the label. If statistics returns null, the label keeps
		 * its old text.
		 */
		private StatInfo statInfo = null;
		
		public StatTask() {
			super();
			statInfo = new StatInfo();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				
				statInfo = Stat.statistics(1);
				
			} catch (Exception ex) {
				MyLog.e("PageTakeView->StatTask" + ex.getMessage());
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			// The check on mStatNoupload covers stat being called before getView has cached the
			// label.
			if (mStatNoupload != null && statInfo != null) {
				
				mStatNoupload.setText(statInfo.takeNoupload);				
			}
			
			statInfo = null;
		}
	}
}
