/*
 * Static, stateless helpers for device identity and external storage.
 */
package com.galmetra.android.midh.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备号与SD卡
 */
public class HandlerImageUtil {

	/**
	 * The device's IMEI; where the phone state may not be read, the ANDROID_ID instead.
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Needs the phone-state permission. Without it, the SecurityException is swallowed and
			// imei stays null.
			imei = manager.getDeviceId();
		} catch (SecurityException e) {
		}
		// Also reached when getDeviceId itself returns null; the ANDROID_ID is returned then.
		if (imei == null) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	/**
	 * SD卡是否存在
	 */
	public static boolean ExistSDCard() {
		// Only a mounted read-write card counts; a read-only card reports as absent.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡根目录
	 */
	public static String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}
}
