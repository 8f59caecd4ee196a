/*
 * Lets the data screens open only once the stored company id is non-blank after trimming;
 * otherwise it shows a toast and returns false.
 */
package com.braroria.vehicle.impls;

import android.content.Context;

import com.braroria.utils.MyMsg;

/**
 * 首页: the gate before the data screens.
 */
public class home {

	/**
	 * Passes once the device is activated, that is once activation has written the company id;
	 * otherwise tells the user.
	 */
	public static boolean validate(Context context) {
		if (Settings.getCompanyId(context).trim().length() > 0) {
			return true;
		}
		MyMsg.toastSC(context, "设备未激活,请在系统设置中激活");
		return false;
	}
}
