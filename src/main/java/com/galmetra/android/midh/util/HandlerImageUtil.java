package com.galmetra.android.midh.util;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device and storage facts for the image cache and the sign-in.
 */
public class HandlerImageUtil {

	/**
	 * The device id that the sign-in sends: the IMEI where the phone gives it, else the
	 * ANDROID_ID.
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm == null ? null : tm.getDeviceId();
		} catch (RuntimeException e) {
			// no phone, or no READ_PHONE_STATE: the ANDROID_ID stands in
		}
		if (imei == null || imei.length() == 0) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}

	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The external storage root, or "" when none is mounted. */
	public static String getSDPath() {
		return ExistSDCard() ? Environment.getExternalStorageDirectory().getPath() : "";
	}

}
