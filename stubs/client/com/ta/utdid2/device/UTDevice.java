package com.ta.utdid2.device;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the UTDID device-id SDK, which is not served here: the device id is the Android id.
 */
public class UTDevice {

	public static String getUtdid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
