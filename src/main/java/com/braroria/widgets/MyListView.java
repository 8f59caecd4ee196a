/*
 * A list widget that turns a downward drag from the top into a refresh request and a footer click
 * into a load-more request, and reports both to the one OnUpdateListListener. setAdapter must run
 * first, because it creates the tip text, the button and the handler; until then the touch and
 * footer steps are skipped by their null checks. The refreshing flag blocks a second pull until
 * the owner calls onRefreshComplete.
 */
package com.braroria.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.braroria.vehicle.R;

/**
 * A ListView with one header row (pull it down and let go to refresh) and a "load more" footer.
 * Data row i is at list position i+1. bindList hands the work back to the owner through the
 * handler, so onBindList always runs on the UI thread.
 */
public class MyListView extends ListView {

	/**
	 * Drag distance, in dp, beyond which letting go refreshes; at density 2 that is 120 pixels.
	 */
	private static final int PULL_DP = 60;

	private Handler handler = null;
	private OnUpdateListListener listener = null;
	private TextView tipsTextView = null;
	private Button loadMoreButton = null;
	/**
	 * Y of the ACTION_DOWN that began a possible pull, or -1 when the gesture began with the
	 * header scrolled out of view and so must not refresh.
	 */
	private float startY = -1;
	/**
	 * True from the refresh request until onRefreshComplete; while it is set, moves and releases
	 * leave the header text alone.
	 */
	private boolean refreshing = false;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds the header and the footer, neither selectable, then the adapter.
	 */
	public void setAdapter(BaseAdapter adapter, Handler handler) {
		this.handler = handler;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View head = inflater.inflate(R.layout.list_head, this, false);
		tipsTextView = (TextView) head.findViewById(R.id.head_tipsTextView);
		// Header and footer are added before super.setAdapter, because older ListView versions
		// reject header views added after an adapter.
		addHeaderView(head, null, false);
		View foot = inflater.inflate(R.layout.list_loadmore, this, false);
		loadMoreButton = (Button) foot.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLoadMore();
				}
			}
		});
		addFooterView(foot, null, false);
		super.setAdapter(adapter);
	}

	public void setonRefreshListener(OnUpdateListListener listener) {
		this.listener = listener;
	}

	/**
	 * The footer shows that a load is running until finishProgressDialog.
	 */
	public void startProgressDialog() {
		if (loadMoreButton != null) {
			loadMoreButton.setEnabled(false);
			loadMoreButton.setText(R.string.lab_loading);
		}
	}

	public void finishProgressDialog() {
		if (loadMoreButton != null) {
			loadMoreButton.setEnabled(true);
			loadMoreButton.setText(R.string.lab_load_more);
		}
	}

	/**
	 * data holds int "operFlag" and int "rownum".
	 */
	public void bindList(Bundle data) {
		// Both ints are read now, on the caller's thread, so later changes to the Bundle cannot
		// reach the listener.
		final int operFlag = data.getInt("operFlag");
		final int rownum = data.getInt("rownum");
		// handler is the one given to setAdapter, which must have run before this call.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onBindList(operFlag, rownum);
				}
			}
		});
	}

	/**
	 * Puts the header back to its idle tip; harmless when no pull was made.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		if (tipsTextView != null) {
			tipsTextView.setText(R.string.lab_refresh_down);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The threshold is recomputed in pixels on each event as 60 dp times density, for example
		// 60 × 1.5 = 90 px at density 1.5.
		float pull = PULL_DP * getResources().getDisplayMetrics().density;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull counts only if the first visible position is 0, the header row, when the
			// finger goes down.
			startY = (getFirstVisiblePosition() == 0) ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0 && !refreshing && tipsTextView != null) {
				// The tip switches to the release text once the drag passes the threshold, and
				// back again if the finger returns above it.
				tipsTextView.setText(ev.getY() - startY > pull ? R.string.lab_refresh_release : R.string.lab_refresh_down);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Refreshes only when the finger is let go beyond the threshold: at density 2, going
			// down at y=100 and up at y=230 gives 130 > 120 and refreshes, while up at y=200 gives
			// 100 and does not.
			if (startY >= 0 && !refreshing && ev.getY() - startY > pull && listener != null && tipsTextView != null) {
				refreshing = true;
				tipsTextView.setText(R.string.lab_refreshing);
				listener.onRefresh();
			}
			// Cleared on every release, so the next gesture must start its own pull.
			startY = -1;
			break;
		}
		// The event is always passed on, so scrolling and row clicks keep working during a pull.
		return super.onTouchEvent(ev);
	}

	public interface OnUpdateListListener {
		void onRefresh();

		void onLoadMore();

		void onBindList(int operFlag, int rownum);
	}
}
