/*
 * Stand-in for the XG push service's client (the push service is not rebuilt). Nothing goes to a
 * remote service: registering succeeds at once, and the results reach the app's receiver as the
 * broadcasts XGPushBaseReceiver dispatches. No notification is ever clicked.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class XGPushManager {

	private static final String TOKEN = UUID.randomUUID().toString();

	private static XGBasicPushNotificationBuilder notificationBuilder;

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		callback.onSuccess(TOKEN, 0);
		Intent intent = feedback(context, XGPushBaseReceiver.TYPE_REGISTER);
		intent.putExtra("token", TOKEN);
		intent.putExtra("account", account);
		context.sendBroadcast(intent);
	}

	public static void unregisterPush(Context context) {
		context.sendBroadcast(feedback(context, XGPushBaseReceiver.TYPE_UNREGISTER));
	}

	public static void setPushNotificationBuilder(Context context, int builderId, XGBasicPushNotificationBuilder builder) {
		notificationBuilder = builder;
	}

	public static XGPushClickedResult onActivityStarted(Activity activity) {
		return null;
	}

	public static void onActivityStoped(Activity activity) {
	}

	/**
	 * Stand-in only: what the push service does when a notification arrives and is shown. It tells
	 * the app's receiver that the notification was shown.
	 */
	public static void pushNotification(Context context, String title, String content, String customContent) {
		Intent intent = feedback(context, XGPushBaseReceiver.TYPE_SHOWED);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("custom_content", customContent);
		context.sendBroadcast(intent);
	}

	private static Intent feedback(Context context, String type) {
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		intent.setPackage(context.getPackageName());
		intent.putExtra("type", type);
		return intent;
	}
}
