package com.braroria.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.braroria.vehicle.impls.Settings;
import com.ta.utdid2.device.UTDevice;

public class MyDevice {

	/**
	 * 判断是否有外存卡
	 * 
	 * @return
	 */
	public static boolean isHasSD() {
		// 判断是否存在
		boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		return exist;
	}

	/**
	 * 获取手机网络类型
	 * 
	 * @param context
	 * @return TelephonyManager.NETWORK_TYPE_*，context为空时返回 NETWORK_TYPE_UNKNOWN = 0
	 */
	public static int getNetworkType(Context context) {
		if (context == null) {
			return TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkType();
	}

	/**
	 * 获取手机类型
	 *
	 * @param context
	 * @return PHONE_TYPE_NONE = 0;// 未知(连接不存在) PHONE_TYPE_GSM = 1; PHONE_TYPE_CDMA
	 *         = 2; PHONE_TYPE_SIP = 3;
	 *
	 */
	public static int getPhoneType(Context context) {
		if (context == null) {
			return TelephonyManager.PHONE_TYPE_NONE;
		}

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getPhoneType();
	}

	/**
	 * 获取SIM卡的序列号，SIM卡不可用时返回空字符串
	 *
	 * @param context
	 * @return
	 */
	public static String getSimSerialNumber(Context context) {
		if (context == null) {
			return "";
		}

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// SIM_STATE_UNKNOWN 0 未知
		// SIM_STATE_ABSENT 1 缺失
		// SIM_STATE_PIN_REQUIRED 2 需要PIN锁定
		// SIM_STATE_PUK_REQUIRED 3 需要PUK锁定
		// SIM_STATE_NETWORK_LOCKED 4 需要网络锁定
		// SIM_STATE_READY 5 就绪
		int stateCode = tm.getSimState();

		// States 2 to 5 (PIN, PUK, network lock, ready) mean a card is present, so the serial is
		// read. An unknown or absent card gives "".
		if (stateCode >= TelephonyManager.SIM_STATE_PIN_REQUIRED && stateCode <= TelephonyManager.SIM_STATE_READY) {
			String serialNumber = tm.getSimSerialNumber();
			if (serialNumber == null) {
				return "";
			}

			return serialNumber;
		} else {
			return "";
		}
	}

	/**
	 * 获取SIM卡的状态
	 * 
	 * @param context
	 * @return
	 */
	public static int getSimSate(Context context) {
		// A null context reports the unknown state.
		if (context == null) {
			return TelephonyManager.SIM_STATE_UNKNOWN;
		}

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// SIM_STATE_UNKNOWN 0 未知
		// SIM_STATE_ABSENT 1 缺失
		// SIM_STATE_PIN_REQUIRED 2 需要PIN锁定
		// SIM_STATE_PUK_REQUIRED 3 需要PUK锁定
		// SIM_STATE_NETWORK_LOCKED 4 需要网络锁定
		// SIM_STATE_READY 5 就绪
		return tm.getSimState();
	}

	/**
	 * 获取设备ID
	 *
	 * @param context
	 * @return
	 */
	public static String getDeviceId(Context context) {
		if (context == null) {
			return "";
		}

		// In the xam build the ID comes from Settings.getActivePhone, not from the telephony
		// service.
		if (MyApp.VERSION_NAME.equals(MyApp.VERSION_XAM)) {
			return Settings.getActivePhone(context);
		}

		String mDeviceId;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mDeviceId = tm.getDeviceId();

		// 如果deviceId为空，生成新的ID
		if (TextUtils.isEmpty(mDeviceId)) {
			try {
				mDeviceId = MD5Utils.encrypt16(UTDevice.getUtdid(context));
			} catch (Exception e) {
				MyLog.e("MyDevice->getDeviceId()" + e.getMessage());
			}
		}

		return mDeviceId;
	}

	public static String getOsVersion() {
		String value = Build.VERSION.RELEASE;
		return value;
	}
}
