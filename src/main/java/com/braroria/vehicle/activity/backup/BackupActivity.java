/*
 * Lists the backup folders under HDVehicle/BACKUP on the storage path in a spinner, then runs a
 * backup or a restore on a worker thread once the user confirms. Worker threads never touch views:
 * they post what=0 (progress text), what=1 (finish with a result) or what=2 (rebuild spinner)
 * through runMessage, stopMessage and reloadSpinner to MyHandler, which handles them on the main
 * thread. The spinner selection sets comebackDate, which picks the folder a restore reads. Each
 * run stops at the first failing vehicle, log or dictionary step, while the photo step's result is
 * ignored.
 */
package com.braroria.vehicle.activity.backup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.braroria.utils.MyClickUtils;
import com.braroria.utils.MyDateTime;
import com.braroria.utils.MyFile;
import com.braroria.utils.MyMsg;
import com.braroria.vehicle.R;
import com.braroria.vehicle.impls.Backup;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;

public class BackupActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener {
	private Button buttonBackup;
	private Button buttonComeback;
	private TextView txtTitle;
	private Spinner spinnerBakupFile;
	/**
	 * Display names for the spinner, converted to long date form, or a single placeholder entry
	 * when nothing exists; spinner positions index straight into it.
	 */
	private String[] folders;
	/**
	 * Folder name of the selected backup in short form, which restore appends to the backup root;
	 * empty until the spinner reports a selection.
	 */
	private String comebackDate;
	private ArrayAdapter<String> adapter;

	private MyHandler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup);
		setView();
		// Must run after setView, because getBackupDirectory enables or disables buttonComeback
		// and the spinner that setView looks up.
		init();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter = null;
		folders = null;
		// The dialog goes with the window, and messages queued or sent after this are dropped.
		myHandler.progressDialog.dismiss();
		myHandler.refActivity.clear();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Turns the displayed long date back into short form, the form used when building the
		// restore path; with the placeholder entry the converted text is compared against the
		// placeholder to warn that no backup exists.
		comebackDate = MyDateTime.toShort(folders[position]);
		if (comebackDate.equals("没有备份文件")) {
			MyMsg.info(BackupActivity.this, "您还没有进行过数据备份");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		// Rapid repeated taps are ignored, so one tap cannot queue two confirm dialogs and start
		// two worker threads.
		if (!MyClickUtils.isFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.imageButtonBack:
				finish();
				break;
			case R.id.buttonBackup:
				MyMsg.confirm(this, "确定要备份吗？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Backup runs off the main thread and reports back only through handler
						// messages.
						BackupThread backup = new BackupThread();
						Thread backupThread = new Thread(backup);
						backupThread.start();
					}
				});
				break;
			case R.id.buttonComeback:
				MyMsg.confirm(this, "确定要恢复吗？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						ComebackThread comeback = new ComebackThread();
						Thread comebackThread = new Thread(comeback);
						comebackThread.start();
					}
				});
				break;
			}
		}

	}

	private void setView() {
		buttonBackup = (Button) findViewById(R.id.buttonBackup);
		buttonComeback = (Button) findViewById(R.id.buttonComeback);
		txtTitle = (TextView) findViewById(R.id.textViewTitle);
		txtTitle.setText("备份与恢复");
		spinnerBakupFile = (Spinner) findViewById(R.id.spinnerBakupFile);
		spinnerBakupFile.setPrompt("请选择数据恢复时间");
		buttonBackup.setOnClickListener(this);
		buttonComeback.setOnClickListener(this);
		findViewById(R.id.imageButtonBack).setOnClickListener(this);
	}

	private void init() {
		folders = null;
		comebackDate = "";
		adapter = null;
		// The handler is created here on the main thread, so its messages are handled on the main
		// looper even when sent from worker threads.
		myHandler = new MyHandler(this);

		spinnerInit();
	}

	private void spinnerInit() {

		// Fills folders first; the adapter below needs the array, which is never null after this
		// call.
		this.getBackupDirectory();

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, folders);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerBakupFile.setAdapter(adapter);
		spinnerBakupFile.setOnItemSelectedListener(this);
	}

	/**
	 * 获取HDVehicle/BACKUP目录下的所有备份文件夹
	 */
	private void getBackupDirectory() {
		String path = MyFile.getSDPath() + "HDVehicle/BACKUP/";
		File file = new File(path);
		// 获取路径下所有文件
		folders = file.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return true;
			}
		});
		// File.list returns null when the path is missing or not a directory, and both that case
		// and an empty directory take the placeholder branch.
		if (folders != null && folders.length > 0) {
			// 将目录名转换为长日期格式
			for (int i = 0, len = folders.length; i < len; i++) {
				folders[i] = MyDateTime.toLong(folders[i]);
			}

			spinnerBakupFile.setEnabled(true);
			buttonComeback.setEnabled(true);
		} else {
			// The placeholder keeps the spinner non-empty, and disabling restore stops a
			// ComebackThread from starting with it.
			folders = new String[] { "没有备份文件" };
			spinnerBakupFile.setEnabled(false);
			buttonComeback.setEnabled(false);
		}
	}

	/**
	 * what=0 carries its text under the "msg" key; the handler shows the dialog if hidden and
	 * replaces its message.
	 */
	private void runMessage(String msg) {
		if (myHandler != null) {
			Bundle bundle = new Bundle();
			bundle.putString("msg", msg);
			Message message = new Message();
			message.setData(bundle);
			message.what = 0;
			myHandler.sendMessage(message);
		}
	}

	/**
	 * what=1 closes the dialog and shows the "msg" text as the final result.
	 */
	private void stopMessage(String msg) {
		if (myHandler != null) {
			Bundle bundle = new Bundle();
			bundle.putString("msg", msg);
			Message message = new Message();
			message.setData(bundle);
			message.what = 1;
			myHandler.sendMessage(message);
		}
	}

	/**
	 * what=2 has no data; the spinner must be rebuilt on the main thread, so the worker asks the
	 * handler to do it.
	 */
	private void reloadSpinner() {
		if (myHandler != null) {
			Message message = new Message();
			message.what = 2;
			myHandler.sendMessage(message);
		}
	}

	// 备份线程
	class BackupThread implements Runnable {
		@Override
		public void run() {
			runMessage("开始备份数据...");
			String path;
			Backup backup = new Backup();

			// The folder is named with the current short date, so two backups with the same
			// getNowShort value write into the same folder.
			path = MyFile.getSDPath() + "HDVehicle/BACKUP/"
					+ MyDateTime.getNowShort() + File.separator;
			if (!MyFile.isExistPath(path)) {
				MyFile.createDirectory(path);
			}

			// 备份机修数据
			runMessage("正在备份机修数据...");
			if (!backup.backupVehicle(path)) {
				stopMessage("数据备份失败");
				return;
			}
			// 备份照片
			runMessage("正在备份照片...");
			// Photo results are ignored, so a photo failure still lets the run reach the log and
			// dictionary steps.
			backup.backupPhoto(path);

			// 备份日志
			runMessage("正在备份日志...");
			if (!backup.backupLog(path)) {
				stopMessage("数据备份失败");
				return;
			}

			// 备份数据字典
			runMessage("正在备份数据字典...");
			if (!backup.backupDic(path)) {
				stopMessage("数据备份失败");
				return;
			}

			// Posted before the result so, with both messages queued in order on one handler, the
			// spinner already lists the new folder when the result appears.
			reloadSpinner();
			stopMessage("数据备份成功");
		}
	}

	// 恢复线程
	class ComebackThread implements Runnable {
		public void run() {
			runMessage("开始恢复数据...");
			String path;
			Backup backup = new Backup();

			// Depends on comebackDate set by the last spinner selection.
			path = MyFile.getSDPath() + "HDVehicle/BACKUP/" + comebackDate
					+ File.separator;
			if (!MyFile.isExistPath(path)) {
				MyFile.createDirectory(path);
			}

			// 恢复机修数据
			runMessage("正在恢复机修数据...");
			if (!backup.recoverVehicle(path)) {
				stopMessage("数据恢复失败");
				return;
			}
			// 恢复照片
			runMessage("正在恢复照片...");
			backup.recoverPhoto(path);

			// 恢复日志
			runMessage("正在恢复日志...");
			if (!backup.recoverLog(path)) {
				stopMessage("数据恢复失败");
				return;
			}

			// 恢复数据字典
			runMessage("正在恢复数据字典...");
			if (!backup.recoverDic(path)) {
				stopMessage("数据恢复失败");
				return;
			}

			stopMessage("数据恢复成功");
		}
	}

	/**
	 * Static, and holding the activity only weakly, so queued messages do not keep a finished
	 * activity alive. Once it is collected, or cleared in onDestroy, messages are dropped. The
	 * dialog cannot be cancelled, so it stays up until what=1 arrives or the screen is destroyed.
	 */
	static class MyHandler extends Handler {
		private ProgressDialog progressDialog;
		private WeakReference<BackupActivity> refActivity;

		public MyHandler(BackupActivity myActivity) {
			refActivity = new WeakReference<BackupActivity>(myActivity);
			this.progressDialog = new ProgressDialog(myActivity);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setIndeterminate(false);
			this.progressDialog.setCancelable(false);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Null once the activity is collected or the reference is cleared in onDestroy, in
			// which case the message has no effect.
			BackupActivity myActivity = refActivity.get();
			if (myActivity != null) {
				String result;
				switch (msg.what) {
				case 0:// 开始备份或恢复
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
					result = msg.getData().getString("msg");
					progressDialog.setMessage(result);
					break;
				case 1:// 停止备份或恢复
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					result = msg.getData().getString("msg");
					MyMsg.info(myActivity, result);
					break;
				case 2:// 刷新下拉框
					// Re-lists the backup directory and installs a fresh adapter.
					myActivity.spinnerInit();
					break;
				}
			}
		}
	};

}
