/*
 * Stand-in for the XG push service's notification builder (the push service is not rebuilt): it
 * takes the settings that the app gives it; no notification is built here.
 */
package com.tencent.android.tpush;

public class XGBasicPushNotificationBuilder {

	public XGBasicPushNotificationBuilder setIcon(Integer icon) {
		return this;
	}

	public XGBasicPushNotificationBuilder setDefaults(int defaults) {
		return this;
	}

	public XGBasicPushNotificationBuilder setFlags(int flags) {
		return this;
	}
}
