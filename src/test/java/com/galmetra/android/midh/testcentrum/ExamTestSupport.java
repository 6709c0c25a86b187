package com.galmetra.android.midh.testcentrum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServerTestBase;

/** What the exam and survey tests share: a fresh server and local store, and the screens' parts. */
public abstract class ExamTestSupport extends ServerTestBase {

	/** Each test starts from the server's data and an empty local store of exams and surveys, signed in. */
	@Before
	public void freshServerAndStore() {
		startAfresh("exam", "exam_question", "user_exam", "user_exam_detail",
				"research", "research_question", "user_research", "user_research_detail");
	}

	/** The menu's module is a static; the next test class starts from the home page again. */
	@After
	public void homeAgain() {
		FirstPageActivity.appIndex = 1;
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
		pullDown(list);
		waitFor(() -> list.getAdapter() != before || "目前没有数据，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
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

	/** Waits for the next dialog after the given one; returns its message. */
	protected static String nextDialog(final AlertDialog after) throws Exception {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != after);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
