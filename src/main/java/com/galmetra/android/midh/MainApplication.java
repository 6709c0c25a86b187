/*
 * Sets up process-wide state at startup: the global context, the device id and version name, the
 * shared ImageLoader, the server host and context path, the database file, a LayoutInflater and
 * the push notification style. The static fields here are filled in once, and other classes read
 * them.
 */
package com.galmetra.android.midh;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.galmetra.android.midh.util.DatabaseHelper;
import com.galmetra.android.midh.util.HandlerImageUtil;
import com.galmetra.android.midh.util.NormalFileNameGenerator;
import com.tencent.android.tpush.XGBasicPushNotificationBuilder;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;

public class MainApplication extends Application {

	public static String appVersion;
	public static String deviceId;
	public static LayoutInflater INFLATER;
	public static String PACKAGE_NAME = "com.galmetra.android.midh";
	public static Context GLOBAL_CONTEXT;

	@Override
	public void onCreate() {
		super.onCreate();
		GLOBAL_CONTEXT = this;
		deviceId = HandlerImageUtil.getIMEI(this);
		try {
			// If the package lookup fails, the version falls back to the app_version string
			// resource.
			PackageInfo info = this.getPackageManager().getPackageInfo(
					getPackageName(), 0);
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			appVersion = getString(R.string.app_version);
		}
		imageLoad();
		// 服务器路径
		 Constants.HOST = "http://elearning.example/";
		 // The server address is assigned on every start, replacing whatever Constants held
		 // before.
		 Constants.CTX = "/eln3_asp";
		// The database lives on external storage; this creates its folder and file on first start.
		DatabaseHelper.getInstance(this).checkDatabase();
		INFLATER = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		initNotificationBuilder(this);
	}

	private void initNotificationBuilder(Context context) {
		XGBasicPushNotificationBuilder build = new XGBasicPushNotificationBuilder();
		build.setIcon(R.drawable.notification_icon).setDefaults(
				Notification.DEFAULT_ALL)
				.setFlags(Notification.FLAG_AUTO_CANCEL);
		// Registers this style with XGPushManager under builder id 2: the notification icon, all
		// default sound, vibration and lights, and removal when tapped.
		XGPushManager.setPushNotificationBuilder(this, 2, build);
	}

	/**
	 * ImageLoader
	 */
	private void imageLoad() {
		// Runs at process start, so the shared ImageLoader is configured before any screen uses
		// it. It gets three loader threads at priority NORM_PRIORITY - 2 (5 - 2 = 3) and a
		// 1,500,000-byte memory cache that keeps one size per image. Its disk cache has no size
		// limit, sits in the app's own "UniversalImageLoader/Cache" directory and names files with
		// NormalFileNameGenerator.
		File cacheDir = StorageUtils.getOwnCacheDirectory(
				getApplicationContext(), "UniversalImageLoader/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(1500000)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(
						new UnlimitedDiscCache(cacheDir,
								new NormalFileNameGenerator()))
				.enableLogging().build();
		ImageLoader.getInstance().init(config);
	}

}
