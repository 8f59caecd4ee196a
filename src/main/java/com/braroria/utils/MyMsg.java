/*
 * Shows short toasts and simple alert dialogs with fixed Chinese titles and buttons. Every call
 * returns at once, so any follow-up work belongs in the listener passed to confirm.
 */
package com.braroria.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts and dialogs. None blocks its caller.
 */
public class MyMsg {

	public static void toastS(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A short toast in the middle of the screen.
	 */
	public static void toastSC(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		// Offsets 0, 0 keep the toast exactly centred.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void info(Context context, String msg) {
		// A null listener on the positive button just dismisses the dialog.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).show();
	}

	/**
	 * onOk runs only when the user confirms.
	 */
	public static void confirm(Context context, String msg, DialogInterface.OnClickListener onOk) {
		// Cancel has no listener, so declining only closes the dialog.
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setPositiveButton("确定", onOk)
				.setNegativeButton("取消", null).show();
	}
}
