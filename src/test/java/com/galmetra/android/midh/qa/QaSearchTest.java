/*
 * Tests question search. A keyword entered on the Q&A page opens the search screen with matching
 * titles, and further searches there refresh or empty the results. The keywords used are offered
 * as history when the screen is opened again.
 */
package com.galmetra.android.midh.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.model.Question;

public class QaSearchTest extends QaTestBase {

	/**
	 * Firing the search action on the field runs the same listener as the keyboard's search key.
	 */
	private static void search(EditText keywords, String text) {
		keywords.setText(text);
		keywords.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void searchFindsByTitleSearchesAgainOnFirstUseAndKeepsItsHistory() throws Exception {
		ActivityController<FirstPageActivity> fc = openQa(null);
		search((EditText) fc.get().findViewById(R.id.keywords), "客户");
		QaSearchActivity s = follow(fc, QaSearchActivity.class).get();
		final ListView results = (ListView) s.findViewById(R.id.resultList);
		// Only one question title holds this keyword, so the first result is checked by its title.
		waitFor(() -> results.getCount() == 1);
		assertEquals("初次拜访客户时应该注意什么？", ((Question) results.getItemAtPosition(0)).getTitle());

		// No history yet: the page still searches and clears.
		AutoCompleteTextView keywords = (AutoCompleteTextView) s.findViewById(R.id.keywords);
		assertNull(keywords.getAdapter());
		search(keywords, "胶囊");
		waitFor(() -> results.getCount() == 1 && ((Question) results.getItemAtPosition(0)).getTitle().startsWith("心脑通"));
		final View empty = s.findViewById(R.id.emptyView);
		search(keywords, "没有这个词");
		// A keyword with no match shows the empty view and leaves the list with no rows.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, results.getCount());
		s.findViewById(R.id.deleteBtn).performClick();
		assertEquals("", keywords.getText().toString());

		search(keywords, "客户");
		waitFor(() -> results.getCount() == 1);
		// A new screen built from the same intent reads the stored history: three distinct
		// keywords were searched, and 客户 twice, once from the first page and once here.
		QaSearchActivity again = Robolectric.buildActivity(QaSearchActivity.class, s.getIntent()).setup().get();
		AutoCompleteTextView history = (AutoCompleteTextView) again.findViewById(R.id.keywords);
		assertEquals(3, history.getAdapter().getCount());
		assertEquals("客户", history.getAdapter().getItem(0)); // searched most often
	}
}
