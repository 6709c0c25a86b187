/*
 * Stand-in for the XG push service's notification builder (the push service is not rebuilt): it
 * keeps the settings that the app gives it.
 */
package com.tencent.android.tpush;

public class XGBasicPushNotificationBuilder {

	private Integer icon;
	private int defaults;
	private int flags;

	public XGBasicPushNotificationBuilder setIcon(Integer icon) {
		this.icon = icon;
		return this;
	}

	public XGBasicPushNotificationBuilder setDefaults(int defaults) {
		this.defaults = defaults;
		return this;
	}

	public XGBasicPushNotificationBuilder setFlags(int flags) {
		this.flags = flags;
		return this;
	}
}
