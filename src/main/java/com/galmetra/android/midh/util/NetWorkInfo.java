package com.galmetra.android.midh.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network to work with.
 */
public class NetWorkInfo {

	private Context context;

	public NetWorkInfo(Context context) {
		this.context = context;
	}

	/**
	 * True when the active network is connected or connecting.
	 */
	public boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conMan == null ? null : conMan.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

}
