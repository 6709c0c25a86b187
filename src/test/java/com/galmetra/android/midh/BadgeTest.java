package com.galmetra.android.midh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.galmetra.android.midh.api.CourseService;
import com.galmetra.android.midh.dao.impl.ProductDAOImpl;
import com.tencent.android.tpush.XGPushManager;

/** The numbers on the home tiles: a shown push has them loaded, the home screen shows them. */
public class BadgeTest extends ServerTestBase {

	private static final int PRODUCT = 0, QUESTION = 1, FORUM = 5;

	/** The tile's number as the home grid shows it; "" when hidden. */
	private static String tile(FirstPageActivity home, int position) {
		GridView tiles = (GridView) home.findViewById(R.id.gridview);
		TextView number = (TextView) tiles.getAdapter().getView(position, null, tiles).findViewById(R.id.numtext);
		return number.getVisibility() == View.VISIBLE ? number.getText().toString() : "";
	}

	/** The push service shows a notification; the app's receiver starts BadgeIntentService, played here. */
	private static void notificationShown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		while (shadowOf(app).getNextStartedService() != null) {
			// started before the push (LoginLogService)
		}
		XGPushManager.pushNotification(app, "新课程", "有新的产品资料", null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BadgeIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(BadgeIntentService.class, started).create().startCommand(0, 1);
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> MidhPushReceiver.ACTION_UPDATE_BADGE.equals(i.getAction())));
		shadowOf(Looper.getMainLooper()).idle(); // delivers it to the home screen
	}

	@Test
	public void aShownPushLoadsWhatIsNewerThanTheLocalDataAndTheTilesShowIt() throws Exception {
		signIn(); // the first login: every question and topic by others is new
		FirstPageActivity.appIndex = 1;
		FirstPageActivity home = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		// the local table holds the server's products; then one of them changes on the server
		ProductDAOImpl products = new ProductDAOImpl(home);
		products.sync(ServiceFactory.getService(CourseService.class).syncProductCourse(products.queryAllProduct()));
		server.updateCourse("p102");

		notificationShown();
		assertEquals("1", tile(home, PRODUCT));
		assertEquals("1", tile(home, QUESTION));
		assertEquals("2", tile(home, FORUM));
	}

	@Test
	public void numbersOverNinetyNineShowAsNinetyNinePlusAndZeroHides() {
		RuntimeEnvironment.getApplication().getSharedPreferences("badge", 0).edit()
				.putString("badge", "{\"productCount\":150,\"questionCount\":0,\"discussCount\":99}").commit();
		FirstPageActivity.appIndex = 1;
		FirstPageActivity home = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		assertEquals("99+", tile(home, PRODUCT));
		assertEquals("", tile(home, QUESTION));
		assertEquals("99", tile(home, FORUM));
	}
}
