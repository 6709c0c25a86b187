/*
 * Checks what the Q&A tile shows: the default 全部 category, the newest tab's order and authors, the
 * hottest tab's order with its tab selection, and the me tab's counts, which a refresh loads
 * again.
 */
package com.galmetra.android.midh.qa;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.model.Question;

public class QaListTest extends QaTestBase {

	@Test
	public void theQaPageShowsTheNewestHottestAndMeTabs() throws Exception {
		FirstPageActivity qa = openQa(null).get();

		assertEquals("全部", qa.itemQa.category.getText().toString());
		// Newest first: qa3 heads the list and qa1 is last.
		List<Question> newest = rows(qa, 0);
		assertEquals(3, newest.size());
		assertEquals("消化系列有儿童适用的产品吗？", title(newest, 0));
		assertEquals("心脑通胶囊的服用周期是多久？", title(newest, 2));
		assertEquals("李四", newest.get(2).getCreateUser().getNickName());

		click(qa, R.id.hottestLayout);
		waitLoaded(qa.itemQa.viewList.get(1).adapter);
		List<Question> hottest = rows(qa, 1);
		assertEquals("心脑通胶囊的服用周期是多久？", title(hottest, 0)); // one answer, most views
		assertEquals("消化系列有儿童适用的产品吗？", title(hottest, 2)); // no answer
		assertEquals(1, qa.itemQa.tab.getCurrentItem());

		click(qa, R.id.meLayout);
		final View me = qa.itemQa.viewList.get(2);
		// The me tab's counts load asynchronously; the label ends with the two questions the user
		// has asked.
		waitFor(() -> text(me, R.id.myQuestion).endsWith("2"));
		((TextView) me.findViewById(R.id.myQuestion)).setText("");
		qa.itemQa.refresh(); // the me tab has no list: a refresh loads its counts again
		waitFor(() -> text(me, R.id.myQuestion).endsWith("2"));
		// The search bar is hidden on the me tab.
		assertEquals(View.GONE, qa.findViewById(R.id.searchLayout).getVisibility());
	}
}
