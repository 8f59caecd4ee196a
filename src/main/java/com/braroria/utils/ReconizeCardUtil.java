/*
 * Launches an external recognition app for a result, or tells the user that it is missing.
 */
package com.braroria.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the certificate-recognition app, which answers with the "idcard" JSON.
 */
public class ReconizeCardUtil {

	public static void startReconizeActivity(Activity activity, int requestCode) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.hdic.ci.v2.extend");
		// A null launch intent means the package is not installed or has no launcher activity; no
		// result will arrive then.
		if (intent == null) {
			MyMsg.toastSC(activity, "未安装证件识别程序");
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}
}
