package com.galmetra.android.midh.qa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.ServerTestBase;
import com.galmetra.android.midh.model.Question;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListViewAdapter;

/** Drives the Q&A screens as the user does: FirstPageActivity shows the Q&A page, sub-screens come back with results. */
public abstract class QaTestBase extends ServerTestBase {

	@Before
	public void signInOnTheFirstTab() {
		signIn();
		QaActivity.currentTab = 0;
	}

	/** The Q&A page as the home tile or the left menu opens it (appIndex 4), once the newest list has loaded. */
	protected static ActivityController<FirstPageActivity> openQa(Intent intent) throws Exception {
		FirstPageActivity.appIndex = 4;
		final ActivityController<FirstPageActivity> c = Robolectric.buildActivity(FirstPageActivity.class, intent).setup();
		waitLoaded(c.get().itemQa.viewList.get(0).adapter);
		return c;
	}

	/** Waits until a list's load has come back: rows, or the "no data" placeholder instead of the "loading" one. */
	protected static void waitLoaded(final PullDownListViewAdapter<?> adapter) throws Exception {
		waitFor(() -> !adapter.itemList.isEmpty() || adapter.getView(0, null, null) instanceof TextView);
	}

	protected static List<Question> rows(FirstPageActivity a, int tab) {
		return a.itemQa.viewList.get(tab).adapter.itemList;
	}

	protected static String title(List<Question> rows, int i) {
		return rows.get(i).getTitle();
	}

	/** Starts the screen that the last click started from parent, and stops parent as the system does. */
	protected static <T extends Activity> ActivityController<T> follow(ActivityController<? extends Activity> parent, Class<T> cls) {
		ActivityController<T> child = start(parent.get(), cls);
		parent.pause().stop();
		return child;
	}

	/** The child has finished: the parent restarts and gets the child's result before it resumes. */
	protected static void back(ActivityController<? extends Activity> child, ActivityController<? extends Activity> parent) throws Exception {
		final Activity c = child.get();
		waitFor(() -> c.isFinishing());
		child.pause().stop().destroy();
		parent.restart().start();
		shadowOf(parent.get()).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		parent.resume();
	}

	/** A tap on the row of the item at index i (the list's header comes first). */
	protected static void clickRow(ListView list, int i) {
		int pos = i + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}
}
