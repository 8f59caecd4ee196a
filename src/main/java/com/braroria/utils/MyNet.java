/*
 * Polls the connectivity service every half second until a network is connected or the timeout
 * passes, blocking the calling thread for up to timeout seconds.
 */
package com.braroria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class MyNet {

	/**
	 * Waits up to timeout seconds for a connected network; false if none comes.
	 */
	public static boolean checkNet(Context context, int timeout) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 1000L keeps the product in long arithmetic; a timeout of 0 or less gives one check and
		// no wait.
		long end = System.currentTimeMillis() + timeout * 1000L;
		while (true) {
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException x) {
				// An interrupt ends the wait early, reported as no network.
				return false;
			}
		}
	}
}
