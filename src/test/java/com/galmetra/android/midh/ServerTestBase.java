package com.galmetra.android.midh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galmetra.android.midh.api.LoginService;
import com.galmetra.android.midh.model.User;

import stubserver.ElnServer;

/**
 * Starts the server stand-in once for a test class, on a free loopback port, and points
 * Constants at it after the app has started (MainApplication sets its own address first).
 */
@RunWith(RobolectricTestRunner.class)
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
