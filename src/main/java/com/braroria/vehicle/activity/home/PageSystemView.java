/*
 * Builds a system page of six rows that open the log, backup, settings, sync and two
 * system-information screens. getView inflates the layout and creates the Handler. initView
 * schedules the row lookup and listener wiring on that Handler 200 milliseconds later, and only
 * then hides the progress area. No statistics are loaded on this page. Its listener applies only
 * the fast-double-click filter and makes no home.validate check.
 */
package com.braroria.vehicle.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.braroria.utils.MyClickUtils;
import com.braroria.vehicle.R;
import com.braroria.vehicle.activity.ComActivity;
import com.braroria.vehicle.activity.SysInfoActivity;
import com.braroria.vehicle.activity.backup.BackupActivity;
import com.braroria.vehicle.activity.log.LogActivity;
import com.braroria.vehicle.activity.settings.SettingsActivity;

public class PageSystemView extends View {
	private Context				mContext			= null;
	private LayoutInflater		mInflater			= null;
	private FrameLayout			mLayout				= null;
	private Handler				mHandler			= null;
	private RelativeLayout		mItemLog			= null;
	private RelativeLayout		mItemBackup			= null;
	private RelativeLayout		mItemSync			= null;
	private RelativeLayout		mItemSettings		= null;
	private RelativeLayout		mItemUserInfo		= null;
	private RelativeLayout		mItemDevice			= null;

	/**
	 * Dispatches by comparing the clicked view's id with each row's id, so the rows need distinct
	 * ids. An id that matches none of them starts nothing.
	 */
	private OnClickListener		mItemClickListener	= new OnClickListener() {

														@Override
														public void onClick(View v) {

															if (MyClickUtils.isFastDoubleClick()) {
																return;
															}

															Intent intent = null;
															int id = v.getId();
															if (id == mItemLog.getId()) {
																intent = new Intent(mContext, LogActivity.class);
																mContext.startActivity(intent);
															} else if (id == mItemBackup.getId()) {
																intent = new Intent(mContext, BackupActivity.class);
																mContext.startActivity(intent);
															} else if (id == mItemSettings.getId()) {
																intent = new Intent(mContext, SettingsActivity.class);
																mContext.startActivity(intent);
															} else if (id == mItemSync.getId()) {
																// Sync goes through ComActivity with type 2 and an
																// empty key, the same extras the other pages pass
																// for their batch screens.
																intent = new Intent(mContext, ComActivity.class);
																intent.putExtra("type", 2);
																intent.putExtra("key", "");
																mContext.startActivity(intent);
															} else if (id == mItemUserInfo.getId()) {
																intent = new Intent(mContext, SysInfoActivity.class);
																intent.putExtra("type", 1);
																mContext.startActivity(intent);
															} else if (id == mItemDevice.getId()) {
																intent = new Intent(mContext, SysInfoActivity.class);
																intent.putExtra("type", 2);
																mContext.startActivity(intent);

															}

														}

													};

	public PageSystemView(Context context) {
		super(context);
		mContext = context;
	}

	public PageSystemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public PageSystemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public View getView() {

		mInflater = LayoutInflater.from(mContext);
		mLayout = (FrameLayout) mInflater.inflate(R.layout.activity_home_page_system, null);
		// Created on the caller's thread, whose Looper runs the delayed wiring, so getView must
		// come before initView.
		mHandler = new Handler();

		return mLayout;
	}

	public void initView() {
		// Until the 200 ms delay passes, the row fields are null and the rows have no listener, so
		// this page handles no taps during that time.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				mItemSettings = (RelativeLayout) mLayout.findViewById(R.id.rlSettings);
				mItemUserInfo = (RelativeLayout) mLayout.findViewById(R.id.rlUserInfo);
				mItemBackup = (RelativeLayout) mLayout.findViewById(R.id.rlBackup);
				mItemLog = (RelativeLayout) mLayout.findViewById(R.id.rlLog);
				mItemSync = (RelativeLayout) mLayout.findViewById(R.id.rlSync);
				mItemDevice = (RelativeLayout) mLayout.findViewById(R.id.rlDevice);

				// 设置主项目显示属性
				mItemSettings.setClickable(true);
				mItemUserInfo.setClickable(true);
				mItemBackup.setClickable(true);
				mItemLog.setClickable(true);
				mItemSync.setClickable(true);
				mItemDevice.setClickable(true);

				// 注册主项目点击事件
				mItemSettings.setOnClickListener(mItemClickListener);
				mItemUserInfo.setOnClickListener(mItemClickListener);
				mItemBackup.setOnClickListener(mItemClickListener);
				mItemLog.setOnClickListener(mItemClickListener);
				mItemSync.setOnClickListener(mItemClickListener);
				mItemDevice.setOnClickListener(mItemClickListener);

				// Show the rows only after every listener is registered, replacing the progress
				// area.
				mLayout.findViewById(R.id.linearLayoutProgress).setVisibility(View.GONE);
				mLayout.findViewById(R.id.linearLayoutBody).setVisibility(View.VISIBLE);
			}
		}, 200);
	}
}
