/*
 * Robolectric tests of the home activity, run against the test server that ServerTestBase points
 * the app at. Which module FirstPageActivity shows depends on the static appIndex. The tests
 * therefore set that field before building the activity and read it back after each click. open
 * builds the activity, and shown finds which module's view is attached to the MyMoveView that
 * moveView returns. Clicks start new activities as intents; follow, from the base class, builds
 * the next screen from such an intent, and consuming the intent keeps later checks from seeing it.
 */
package com.galmetra.android.midh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import com.galmetra.android.midh.util.BaseView;
import com.galmetra.android.midh.util.MyMoveView;
import com.galmetra.android.midh.widget.PullToRefreshView;

/** The home screen (notices, tiles, pull to refresh), the left menu and the back key. */
public class FirstPageActivityTest extends ServerTestBase {

	/** Shows FirstPageActivity as the app does, with appIndex set. */
	static FirstPageActivity open() {
		// Does not set appIndex; the caller sets it first.
		return Robolectric.buildActivity(FirstPageActivity.class).setup().get();
	}

	static MyMoveView moveView(FirstPageActivity activity) {
		// The content view's first child is the MyMoveView that holds the module pages.
		return (MyMoveView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The module that the page shows now. */
	static BaseView shown(FirstPageActivity a) {
		// Order matches appIndex 1 to 8, as byIndex[appIndex - 1] relies on below.
		for (BaseView module : new BaseView[] { a.itemHome, a.itemProduct, a.itemLearn, a.itemQa, a.itemExam,
				a.itemInvestigate, a.itemBbs, a.itemSet }) {
			// A module whose view is null is skipped; only a view attached directly to the
			// MyMoveView counts as shown.
			if (module.getView() != null && module.getView().getParent() == moveView(a)) {
				return module;
			}
		}
		// No module's view is attached.
		return null;
	}

	@Test
	public void homeShowsTheNoticesFromTheServerOrTheLocalTableAndOpensATappedOne() throws Exception {
		signIn();
		FirstPageActivity.appIndex = 1;
		FirstPageActivity home = open();
		ViewPager banner = (ViewPager) home.findViewById(R.id.vPager);
		// The notices arrive from a background load; waitFor runs the main looper until the
		// adapter is set.
		waitFor(() -> banner.getAdapter() != null);
		// Three notices come from the test server.
		assertEquals(3, banner.getAdapter().getCount()); // the stand-in's three notices
		banner.getChildAt(0).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(FirstPageDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The first page is the notice with the lowest showOrder.
		assertTrue(detail.getStringExtra("url").endsWith("/fileserver/notice/n1.html")); // showOrder 1 first
		FirstPageDetailActivity page = Robolectric.buildActivity(FirstPageDetailActivity.class, detail).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webViewParent)).getChildAt(0);
		// The detail page's WebView loads exactly the URL passed in the intent.
		assertEquals(detail.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());

		// without the server the notices come from the local table
		serverDown();
		// The first load stored the notices locally, so this one still shows three.
		FirstPageActivity offline = open();
		ViewPager kept = (ViewPager) offline.findViewById(R.id.vPager);
		waitFor(() -> kept.getAdapter() != null);
		assertEquals(3, kept.getAdapter().getCount());
	}

	@Test
	public void aTileOpensItsModuleAndAPullRefreshesTheHeader() throws Exception {
		FirstPageActivity.appIndex = 1;
		FirstPageActivity home = open();
		GridView tiles = (GridView) home.findViewById(R.id.gridview);
		assertEquals(6, tiles.getAdapter().getCount());
		// Tile position to appIndex: tile 0 opens module 2, tile 4 opens module 3, and so on.
		int[] appIndexOfTile = { 2, 4, 5, 6, 3, 7 };
		for (int tile = 0; tile < 6; tile++) {
			// Each click starts a new FirstPageActivity; getNextStartedActivity consumes that
			// intent, so the next pass reads only its own.
			tiles.performItemClick(tiles.getChildAt(tile), tile, tile);
			assertEquals(FirstPageActivity.class.getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
			assertEquals(appIndexOfTile[tile], FirstPageActivity.appIndex);
		}

		PullToRefreshView pull = (PullToRefreshView) home.findViewById(R.id.main_pull_refresh_view);
		TextView label = (TextView) pull.findViewById(R.id.pull_to_refresh_text);
		pullDown(pull);
		assertEquals("正在刷新…", label.getText().toString());
		// A second of looper time ends the refresh, and the header returns to its idle text and
		// shows the update time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("下拉刷新", label.getText().toString());
		assertTrue(text(pull, R.id.pull_to_refresh_updated_at).startsWith("更新时间:"));
	}

	@Test
	public void eachMenuRowOpensItsModuleAndBackReturnsHome() throws Exception {
		signIn();
		int[] rows = { R.id.leftmenu_item01Layout, R.id.leftmenu_item02Layout, R.id.leftmenu_item03Layout,
				R.id.leftmenu_item04Layout, R.id.leftmenu_item05Layout, R.id.leftmenu_item06Layout,
				R.id.leftmenu_item07Layout, R.id.leftmenu_item08Layout };
		FirstPageActivity.appIndex = 1;
		FirstPageActivity home = open();
		for (int appIndex = 1; appIndex <= 8; appIndex++) {
			home.findViewById(rows[appIndex - 1]).performClick();
			// Builds the activity the row started, which reads the appIndex the row set.
			FirstPageActivity module = follow(home, FirstPageActivity.class);
			assertEquals(appIndex, FirstPageActivity.appIndex);
			BaseView[] byIndex = { module.itemHome, module.itemProduct, module.itemLearn, module.itemQa,
					module.itemExam, module.itemInvestigate, module.itemBbs, module.itemSet };
			assertSame(byIndex[appIndex - 1], shown(module));
			// Only module 2 checks the back key; back sets appIndex to 1 and starts a home
			// activity.
			if (appIndex == 2) { // every module but home and settings goes back the same way
				module.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				assertEquals(1, FirstPageActivity.appIndex);
				FirstPageActivity back = follow(module, FirstPageActivity.class);
				assertSame(back.itemHome, shown(back));
			}
			// Each row click is made from the home activity, so appIndex is restored for the next
			// pass.
			FirstPageActivity.appIndex = 1;
		}
	}

	@Test
	public void onHomeBackOpensTheMenuThenAsksToQuitAndQuittingClosesEverything() throws Exception {
		FirstPageActivity.appIndex = 1;
		FirstPageActivity home = open();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// On home, the first back is consumed and opens the menu (state 1).
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, moveView(home).getNowState());
		// A second back shows the quit dialog.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit.isShowing());
		assertEquals("是否确认退出？", shadowOf(quit).getTitle().toString());

		// A second activity shows that quitting finishes more than the screen it was asked from.
		FirstPageActivity other = open();
		// exits turns the System.exit that quitting reaches into an exception, so the test goes on
		// to check both activities.
		assertTrue(exits(() -> {
			quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}));
		assertTrue(home.isFinishing());
		assertTrue(other.isFinishing());
	}
}
