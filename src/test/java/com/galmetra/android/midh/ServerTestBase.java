package com.galmetra.android.midh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.galmetra.android.midh.api.LoginService;
import com.galmetra.android.midh.model.User;
import com.galmetra.android.midh.util.DatabaseHelper;

import stubserver.ElnServer;

/**
 * Starts the server stand-in once for a test class, on a free loopback port, and points
 * Constants at it after the app has started (MainApplication sets its own address first).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerTestBase.ShadowPackageManagerWithoutSdkSandbox.class)
public abstract class ServerTestBase {

	protected static ElnServer server;

	@BeforeClass
	public static void startServer() {
		server = ElnServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void pointAtServer() {
		String host = "http://127.0.0.1:" + server.getPort();
		Constants.HOST = host;
		Constants.CTX = "/eln3_asp";
		Constants.FILE_SERVER_HOST = host;
	}

	/**
	 * An ActivityGroup (the download manager) starts its pages through LocalActivityManager, which
	 * reaches the ActivityThread's system context; Robolectric's has none.
	 */
	@Before
	public void giveTheActivityThreadASystemContext() {
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext", app().getBaseContext());
	}

	/**
	 * LocalActivityManager launches through ActivityThread.performLaunchActivity, which asks whether
	 * the intent names the SDK sandbox's package; Robolectric's package manager cannot answer.
	 */
	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class ShadowPackageManagerWithoutSdkSandbox extends ShadowApplicationPackageManager {
		@Implementation
		protected String getSdkSandboxPackageName() {
			return "no.sdk.sandbox";
		}
	}

	/**
	 * For a test that changes data: the server starts again from its data file, the given tables
	 * of the local store are emptied, and the user signs in.
	 */
	protected void startAfresh(String... tables) {
		server.stop();
		server = ElnServer.start(0);
		pointAtServer();
		for (String table : tables) {
			DatabaseHelper.getInstance(app()).getWritableDatabase().delete(table, null, null);
		}
		signIn();
	}

	/** The app's server address points where nothing answers. */
	protected static void serverDown() {
		Constants.HOST = "http://127.0.0.1:1";
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Wifi (off: no network at all) as the screens' checkNetworkInfo reads it, on a device with no
	 * mobile radio, such as a wifi-only tablet: its mobile network info is null.
	 */
	protected static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, on, state));
	}

	/** Starts the screen the given one asked for, with its Intent. */
	protected static <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup();
	}

	/** The screen that from started, as the framework would start it. */
	protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
		return start(from, screen).get();
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The user pulls the list (or the page holding it) down from its top and lets go. */
	protected static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 600; y += 60) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** Taps the positive button of the dialog shown; returns that dialog. */
	protected static AlertDialog confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** Signs in as the stand-in's user zhangsan, as MainActivity does: UserCache and the session are set. */
	protected static User signIn() {
		return ServiceFactory.getService(LoginService.class).login("zhangsan", "123456", 0);
	}

	/**
	 * Runs a step that ends the app (Util.closeAllActivities calls System.exit): the exit is
	 * turned into an exception here so the test's process goes on. True if the step exited.
	 */
	@SuppressWarnings("removal")
	protected static boolean exits(Runnable step) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			step.run();
			return false;
		} catch (RuntimeException e) {
			for (Throwable t = e; t != null; t = t.getCause()) {
				if (t instanceof SecurityException && t.getMessage().startsWith("exit")) {
					return true;
				}
			}
			throw e;
		} finally {
			System.setSecurityManager(before);
		}
	}

	/** Runs the main looper until the condition holds: background threads post their results there. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
