/*
 * Main screen: a title bar plus five tabs backed by a ViewPager holding five page views built in
 * setView. Tapping a tab moves the pager; the page-change listener then highlights that tab, runs
 * the page's initView only the first time via its mIsInit flag, and calls stat for the visible
 * page. onResume also calls stat, so the visible page refreshes when returning to this screen. The
 * back key and the title back button both ask for confirmation, then finish and end the process.
 */
package com.braroria.vehicle.activity.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braroria.utils.MyMsg;
import com.braroria.vehicle.R;
import com.braroria.vehicle.activity.AboutActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity implements View.OnClickListener {
	private ImageButton imageButtonBack;
	private TextView textViewMore;
	private TextView textViewTitle;

	/**
	 * Each constant is the index of its page in mListViews, so the add order in setView must match
	 * these values.
	 */
	private static final int TAB_ITEM_HOME = 0;
	private static final int TAB_ITEM_RECEIVE = 1;
	private static final int TAB_ITEM_TAKE = 2;
	private static final int TAB_ITEM_WORKER = 3;
	private static final int TAB_ITEM_SYSTEM = 4;

	private TextView mTabHome = null;
	private TextView mTabReceive = null;
	private TextView mTabTake = null;
	private TextView mTabWorker = null;
	private TextView mTabSystem = null;

	private ViewPager mViewPager = null;
	private HomePagerAdapter mHomePagerAdapter = null;
	
	/**
	 * Pager contents; the adapter indexes into this list by page position.
	 */
	private List<View> mListViews = null;

	private PageHomeView mPageHomeView = null;
	private PageReceiveView mPageReceiveView = null;
	private PageTakeView mPageTakeView = null;
	private PageWorkerView mPageWorkerView = null;
	private PageSystemView mPageSystemView = null;
	
	/**
	 * One flag per page so initView runs only on the first visit to that page.
	 */
	private boolean mIsInitHome = false;
	private boolean mIsInitReceive = false;
	private boolean mIsInitTake = false;
	private boolean mIsInitWorker = false;
	private boolean mIsInitSystem = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		setView();
	}
	
	@Override
	protected void onResume() {
		// stat reads mViewPager, which setView in onCreate has already set.
		stat();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		mListViews = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == imageButtonBack.getId()) {
			exit();
		}else if (id == textViewMore.getId()) {
			startActivity(new Intent(this, AboutActivity.class));
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is taken on key up and consumed by returning true, so the default finish does not
		// happen and exit shows its confirm dialog instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	private void setView() {
		imageButtonBack = (ImageButton) findViewById(R.id.imageButtonBack);
		textViewMore = (TextView) findViewById(R.id.textViewMore);
		textViewTitle = (TextView) findViewById(R.id.textViewTitle);
		textViewMore.setText("关于");
		textViewMore.setVisibility(View.VISIBLE);
		textViewTitle.setText("机动车维修");
		imageButtonBack.setOnClickListener(this);
		textViewMore.setOnClickListener(this);
		
		mTabHome = (TextView) this.findViewById(R.id.textViewHome);
		mTabReceive = (TextView) this.findViewById(R.id.textViewReceive);
		mTabTake = (TextView) this.findViewById(R.id.textViewTake);
		mTabWorker = (TextView) this.findViewById(R.id.textViewWorker);
		mTabSystem = (TextView) this.findViewById(R.id.textViewSystem);

		mTabHome.setClickable(true);
		mTabReceive.setClickable(true);
		mTabTake.setClickable(true);
		mTabWorker.setClickable(true);
		mTabSystem.setClickable(true);

		mTabHome.setOnClickListener(mTabItemClickListener);
		mTabReceive.setOnClickListener(mTabItemClickListener);
		mTabTake.setOnClickListener(mTabItemClickListener);
		mTabWorker.setOnClickListener(mTabItemClickListener);
		mTabSystem.setOnClickListener(mTabItemClickListener);

		// Home starts highlighted, matching pager item 0.
		setTabItemState(mTabHome);

		this.mListViews = new ArrayList<View>();
		this.mPageHomeView = new PageHomeView(this);
		this.mPageReceiveView = new PageReceiveView(this);
		this.mPageTakeView = new PageTakeView(this);
		this.mPageWorkerView = new PageWorkerView(this);
		this.mPageSystemView = new PageSystemView(this);

		this.mListViews.add(this.mPageHomeView.getView());
		this.mListViews.add(this.mPageReceiveView.getView());
		this.mListViews.add(this.mPageTakeView.getView());
		this.mListViews.add(this.mPageWorkerView.getView());
		this.mListViews.add(this.mPageSystemView.getView());

		this.mHomePagerAdapter = new HomePagerAdapter();

		this.mViewPager = (ViewPager) this.findViewById(R.id.pager);
		// With the limit equal to the page count, the pager keeps every page instantiated instead
		// of destroying pages far from the current one.
		this.mViewPager.setOffscreenPageLimit(this.mListViews.size());
		this.mViewPager.setAdapter(this.mHomePagerAdapter);
		this.mViewPager.setOnPageChangeListener(new PagerChangeListener());

		// onPageSelected is not called for the initial page 0, so the home page is set up here and
		// its flag set so it is not repeated.
		this.mPageHomeView.initView();
		mIsInitHome = true;
		
	}
	
	private void exit() {
		MyMsg.confirm(HomeActivity.this, "确定要退出系统吗？",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						// finish alone would only close this screen; System.exit then ends the
						// whole process.
						System.exit(0);
					}
				});
	}
	
	/**
	 * Pages 0 to 3 each refresh through their stat; the system tab has no case, so nothing is
	 * refreshed while it is shown.
	 */
	private void stat() {
		switch (this.mViewPager.getCurrentItem()) {
		case TAB_ITEM_HOME:
			this.mPageHomeView.stat();
			break;
		case TAB_ITEM_RECEIVE:
			this.mPageReceiveView.stat();
			break;	
		case TAB_ITEM_TAKE:
			this.mPageTakeView.stat();
			break;
		case TAB_ITEM_WORKER:
			this.mPageWorkerView.stat();
			break;
		}
	}

	private View.OnClickListener mTabItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (mTabHome.getId() == id) {
				mViewPager.setCurrentItem(TAB_ITEM_HOME);
			} else if (mTabReceive.getId() == id) {
				mViewPager.setCurrentItem(TAB_ITEM_RECEIVE);
			} else if (mTabTake.getId() == id) {
				mViewPager.setCurrentItem(TAB_ITEM_TAKE);
			} else if (mTabWorker.getId() == id) {
				mViewPager.setCurrentItem(TAB_ITEM_WORKER);
			} else if (mTabSystem.getId() == id) {
				mViewPager.setCurrentItem(TAB_ITEM_SYSTEM);
			} 
		}

	};

	private class PagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int position) {
			if (position == TAB_ITEM_HOME) {
				setTabItemState(mTabHome);
				if (!mIsInitHome) {
					mPageHomeView.initView();
					mIsInitHome = true;
				}
			} else if (TAB_ITEM_RECEIVE == position) {
				setTabItemState(mTabReceive);
				if (!mIsInitReceive) {
					mPageReceiveView.initView();
					mIsInitReceive = true;
				}
			} else if (TAB_ITEM_TAKE == position) {
				setTabItemState(mTabTake);
				if (!mIsInitTake) {
					mPageTakeView.initView();
					mIsInitTake = true;
				}
			} else if (TAB_ITEM_WORKER == position) {
				setTabItemState(mTabWorker);
				if (!mIsInitWorker) {
					mPageWorkerView.initView();
					mIsInitWorker = true;
				}
			} else if (TAB_ITEM_SYSTEM == position) {
				setTabItemState(mTabSystem);
				if (!mIsInitSystem) {
					mPageSystemView.initView();
					mIsInitSystem = true;
				}
			}
			// Runs after initView, so a page seen for the first time is set up before it is
			// refreshed.
			stat();
		}

	}

	private class HomePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Clears every tab first, so exactly one tab stays selected.
	 */
	private void setTabItemState(TextView v) {
		mTabHome.setSelected(false);
		mTabReceive.setSelected(false);
		mTabTake.setSelected(false);
		mTabWorker.setSelected(false);
		mTabSystem.setSelected(false);

		v.setSelected(true);
	}

}
