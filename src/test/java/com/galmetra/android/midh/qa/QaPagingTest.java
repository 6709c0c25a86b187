/*
 * Tests paging of the Q&A page's newest list. The footer loads the next page, and a pull-down
 * shows the refresh header and reloads page one. A page that fails to load is fetched again, not
 * skipped. Loads finish asynchronously, so each step waits on the adapter's rows or on footer and
 * header views.
 */
package com.galmetra.android.midh.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;

import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.QuestionService;
import com.galmetra.android.midh.model.Question;

public class QaPagingTest extends QaTestBase {

	/** Lays the list out as a screen would; the height of its first child, the refresh header. */
	private static int headerHeight(ListView list) {
		// Without the measure and layout passes the children keep a height of 0, so the header
		// would read 0 whether it is shown or not.
		list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(0).getHeight();
	}

	/**
	 * Posts one question per number in the inclusive range, so ask(1, 9) posts nine questions,
	 * each titled by its number.
	 */
	private static void ask(int from, int to) {
		QuestionService service = ServiceFactory.getService(QuestionService.class);
		for (int i = from; i <= to; i++) {
			Question q = new Question();
			q.setTitle("问题" + i);
			q.setCategoryName("消化系列");
			service.ask(q, "PRODUCT");
		}
	}

	@Test
	public void theEndLoadsTheNextPageAndAPullDownShowsTheHeaderWhileItRestartsAtPageOne() throws Exception {
		ask(1, 9);
		FirstPageActivity qa = openQa(null).get();
		final List<Question> rows = rows(qa, 0);
		ListView list = (ListView) qa.findViewById(R.id.newestList);
		// The last adapter position is the load-more footer; the view it returns holds the footer
		// parts watched below.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		final View more = footer.findViewById(R.id.xlistview_footer_content);
		waitFor(() -> more.getVisibility() == View.VISIBLE); // a next page
		assertEquals(10, rows.size());
		assertEquals("问题9", title(rows, 0));

		more.performClick();
		// The nine new questions plus three already on the server make 12: page one holds 10 and
		// page two the last 2.
		waitFor(() -> rows.size() == 12);
		assertEquals("心脑通胶囊的服用周期是多久？", title(rows, 11));
		waitFor(() -> more.getVisibility() == View.GONE); // no page after the second

		assertEquals(0, headerHeight(list)); // idle: no header
		pullDown(list);
		assertTrue(headerHeight(list) > 0);
		// The pull-down reloads page one, so the 12 rows shrink back to 10.
		waitFor(() -> rows.size() == 10);
		waitFor(() -> headerHeight(list) == 0);
		assertEquals("问题9", title(rows, 0));
		waitFor(() -> more.getVisibility() == View.VISIBLE);

		ask(10, 18); // 21 rows: a third page, which fails to load once
		final View hint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		more.performClick();
		// With 21 rows the second page brings the list to 20, and the footer hint shows because a
		// third page remains.
		waitFor(() -> rows.size() == 20 && hint.getVisibility() == View.VISIBLE);
		serverDown();
		more.performClick();
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
		pointAtServer();
		more.performClick();
		waitFor(() -> rows.size() > 20);
		assertEquals(21, rows.size()); // the third page, not the second again
	}
}
