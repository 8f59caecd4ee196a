/*
 * A spinner progress dialog that only code can close.
 */
package com.braroria.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner that the user cannot cancel.
 */
public class MyProgressDlg extends ProgressDialog {

	public MyProgressDlg(Context context, String msg) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setCancelable(false);
		setMessage(msg);
	}

	public void close() {
		// dismiss is skipped when the dialog is not showing, so close can be called more than
		// once.
		if (isShowing()) {
			dismiss();
		}
	}
}
