/*
 * Runs one communication job chosen by the type extra and shows its progress until the job ends.
 * COM does the work and reports through MyHandler, which updates the message text, switches to the
 * finished view and sets the result. The activity only starts the job and keeps the user on screen
 * while running is true. Types 3 to 6 wrap the single key in a list, and types 7 to 10 ask COM for
 * the pending list.
 */
package com.braroria.vehicle.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.braroria.vehicle.R;
import com.braroria.vehicle.impls.COM;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯: runs one COM job by extra "type" (1 activate, 2 time sync, 3-6 upload the one car, take,
 * worker or leave of extra "key", 7-10 upload the pending ones) and shows its progress. State 1
 * sets RESULT_OK with "rownum"; the finish button closes the screen once the job has ended.
 */
public class ComActivity extends Activity implements View.OnClickListener {
	/**
	 * Indexed by type; index 0 is empty, so type 0 or any type above 10 shows no title.
	 */
	private static final String[] TITLES = { "", "激活设备", "同步时间", "上传承接车辆信息", "上传车辆领取信息",
			"上传从业人员信息", "上传离职信息", "上传未上传承接车辆", "上传未上传领取车辆", "上传未上传从业人员", "上传未上传离职信息" };

	private TextView textViewMessage = null;
	private View progressBarCom = null;
	private View linearLayoutFinish = null;
	/**
	 * Starts true and turns false only in finished, which lets Back work again.
	 */
	private boolean running = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com);
		// A touch outside does not close the screen in the middle of a job.
		setFinishOnTouchOutside(false);
		textViewMessage = (TextView) findViewById(R.id.textViewMessage);
		progressBarCom = findViewById(R.id.progressBarCom);
		linearLayoutFinish = findViewById(R.id.linearLayoutFinish);
		findViewById(R.id.buttonFinish).setOnClickListener(this);

		int type = getIntent().getIntExtra("type", 0);
		String key = getIntent().getStringExtra("key");
		((TextView) findViewById(R.id.textViewTitle)).setText(type > 0 && type < TITLES.length ? TITLES[type] : "");
		// CANCELED is the default; only a state 1 message to the handler turns it into OK.
		setResult(RESULT_CANCELED);
		// The handler holds this activity weakly, so messages that arrive after it is gone are
		// dropped.
		COM com = new COM(this, new MyHandler(this));
		List<String> list = new ArrayList<String>();
		list.add(key);
		switch (type) {
		case 1:
			com.activeDevice();
			break;
		case 2:
			com.syncDateTime();
			break;
		case 3:
			com.uploadCar(list);
			break;
		case 4:
			com.uploadTake(list);
			break;
		case 5:
			com.uploadWorker(list);
			break;
		case 6:
			com.uploadLeave(list);
			break;
		case 7:
			com.uploadCar(com.getCarList());
			break;
		case 8:
			com.uploadTake(com.getTakeList());
			break;
		case 9:
			com.uploadWorker(com.getWorkerList());
			break;
		case 10:
			com.uploadLeave(com.getLeaveList());
			break;
		default:
			// An unknown type ends at once and shows the finish button.
			finished("未知的通讯类型");
			break;
		}
	}

	/* Back does nothing while the job runs */
	@Override
	public void onBackPressed() {
		if (!running) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonFinish) {
			finish();
		}
	}

	private void finished(String msg) {
		running = false;
		progressBarCom.setVisibility(View.GONE);
		textViewMessage.setText(msg);
		linearLayoutFinish.setVisibility(View.VISIBLE);
	}

	/**
	 * what=0 progress text, what=1 final text, what=2 "state" (0 started, -1 failed, 1 done with
	 * "rownum"). Holds the activity weakly, like BackupActivity's.
	 */
	static class MyHandler extends Handler {
		private WeakReference<ComActivity> refActivity;

		public MyHandler(ComActivity myActivity) {
			refActivity = new WeakReference<ComActivity>(myActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ComActivity myActivity = refActivity.get();
			// Null once the activity has been collected.
			if (myActivity != null) {
				switch (msg.what) {
				case 0:
					myActivity.textViewMessage.setText(msg.getData().getString("msg"));
					break;
				case 1:
					// finished sets running to false, hides the progress bar and shows the finish
					// button.
					myActivity.finished(msg.getData().getString("msg"));
					break;
				case 2:
					// The started (0) and failed (-1) states leave the result as CANCELED.
					if (msg.getData().getInt("state") == 1) {
						Intent data = new Intent();
						data.putExtra("rownum", msg.getData().getInt("rownum"));
						myActivity.setResult(RESULT_OK, data);
					}
					break;
				}
			}
		}
	}
}
