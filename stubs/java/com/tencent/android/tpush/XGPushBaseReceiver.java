/*
 * Stand-in for the XG push service's base receiver (the push service is not rebuilt): it hands each
 * broadcast that XGPushManager sends on to the matching callback.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	/** A pass-through message; extras title, content, custom_content. */
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";

	/** The result of an operation; extra "type" tells which, the others carry its data. */
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	static final String TYPE_REGISTER = "register";
	static final String TYPE_UNREGISTER = "unregister";
	static final String TYPE_SHOWED = "showed";

	@Override
	public void onReceive(Context context, Intent intent) {
		String title = intent.getStringExtra("title");
		String content = intent.getStringExtra("content");
		String customContent = intent.getStringExtra("custom_content");
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			onTextMessage(context, new XGPushTextMessage(title, content, customContent));
		} else if (ACTION_FEEDBACK.equals(intent.getAction())) {
			String type = intent.getStringExtra("type");
			int errorCode = intent.getIntExtra("errorCode", 0);
			if (TYPE_REGISTER.equals(type)) {
				onRegisterResult(context, errorCode,
						new XGPushRegisterResult(intent.getStringExtra("token"), intent.getStringExtra("account")));
			} else if (TYPE_UNREGISTER.equals(type)) {
				onUnregisterResult(context, errorCode);
			} else if (TYPE_SHOWED.equals(type)) {
				onNotifactionShowedResult(context, new XGPushShowedResult(title, content, customContent));
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);
}
