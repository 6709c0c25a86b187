package com.galmetra.android.midh.testcentrum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import com.galmetra.android.midh.Constants;
import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServerTestBase;
import com.galmetra.android.midh.util.DatabaseHelper;
import com.j256.ormlite.table.TableUtils;

import stubserver.ElnServer;

/** What the exam and survey tests share: a fresh server and local store, the network, and the screens' parts. */
public abstract class ExamTestSupport extends ServerTestBase {

	/** Each test starts from the server's data and an empty local store of exams and surveys, signed in. */
	@Before
	public void freshServerAndStore() throws Exception {
		server.stop();
		server = ElnServer.start(0);
		pointAtServer();
		for (String table : new String[] {"exam", "exam_question", "user_exam", "user_exam_detail",
				"research", "research_question", "user_research", "user_research_detail"}) {
			DatabaseHelper.getInstance(app()).getWritableDatabase().delete(table, null, null);
		}
		signIn();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Mobile data (off: no network at all) as the screens' checkNetworkInfo reads it. */
	protected static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, on, state));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
	}

	protected static void serverDown() {
		Constants.HOST = "http://127.0.0.1:1";
	}

	/** Opens a module page as the left menu does: FirstPageActivity with appIndex set; waits until its list is loaded. */
	protected static FirstPageActivity openModule(int appIndex, final int loadingId) throws Exception {
		FirstPageActivity.appIndex = appIndex;
		final FirstPageActivity page = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		waitFor(() -> page.findViewById(loadingId).getVisibility() == View.GONE);
		return page;
	}

	/** The rows the list shows, as its adapter builds them. */
	protected static List<View> rows(Activity page, int listId) {
		ListView list = (ListView) page.findViewById(listId);
		List<View> rows = new ArrayList<View>();
		if (list.getAdapter() != null) {
			ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				rows.add(adapter.getView(i, null, list));
			}
		}
		return rows;
	}

	protected static View row(Activity page, int listId, String title) {
		for (View row : rows(page, listId)) {
			if (text(row, R.id.item_titletextid).equals(title)) {
				return row;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** Pulls the list down far and lets go; waits until the list got a new adapter or the given toast showed. */
	protected static void pull(Activity page, int listId) throws Exception {
		final ListView list = (ListView) page.findViewById(listId);
		final Object before = list.getAdapter();
		ShadowToast.reset();
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_UP, 2000}}) {
			list.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
		}
		waitFor(() -> list.getAdapter() != before || "目前没有数据，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Starts the screen the given one asked for, with its Intent. */
	protected static <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup();
	}

	protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
		return start(from, screen).get();
	}

	/** The question page the test screen shows. */
	protected static View page(Activity test) {
		return ((ViewFlipper) test.findViewById(R.id.couse_flipper)).getCurrentView();
	}

	/** Taps the options of the choice question shown, by position. */
	protected static void choose(Activity test, int listId, int... options) {
		for (int option : options) {
			((android.view.ViewGroup) page(test).findViewById(listId)).getChildAt(option).performClick();
		}
	}

	/** Taps the positive button of the dialog shown; returns that dialog. */
	protected static AlertDialog confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** Waits for the next dialog after the given one; returns its message. */
	protected static String nextDialog(final AlertDialog after) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != after);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
