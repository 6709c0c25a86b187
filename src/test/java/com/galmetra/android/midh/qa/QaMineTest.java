/*
 * Tests the me tab's lists of the user's questions, answers and collections, opened as
 * MyListActivity, and the counts the tab shows. openMine taps one of the tab's buttons and waits
 * for the list to load. The one test collects qa2 on the server beforehand, uncollects it from its
 * detail page, and checks that both the collections list and the tab's counts follow on return.
 */
package com.galmetra.android.midh.qa;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.QuestionService;

public class QaMineTest extends QaTestBase {

	/** Taps a button of the "me" tab and waits for the list it opens. */
	private static ActivityController<MyListActivity> openMine(ActivityController<FirstPageActivity> fc, int button) throws Exception {
		fc.get().findViewById(button).performClick();
		ActivityController<MyListActivity> mc = follow(fc, MyListActivity.class);
		waitLoaded(mc.get().adapter);
		return mc;
	}

	@Test
	public void myQuestionsAnswersAndCollectionsWithMyCounts() throws Exception {
		// Collected on the server before the tile opens, so the first count load already shows one
		// collection.
		ServiceFactory.getService(QuestionService.class).collect("qa2", true);
		ActivityController<FirstPageActivity> fc = openQa(null);
		click(fc.get(), R.id.meLayout);
		final View me = fc.get().itemQa.viewList.get(2);
		waitFor(() -> text(me, R.id.myCollected).equals("我的收藏   1"));

		ActivityController<MyListActivity> mc = openMine(fc, R.id.myQuestion);
		assertEquals("我的提问", text(mc.get().getWindow().getDecorView(), R.id.title));
		// Two questions are the user's own, newest first.
		assertEquals(2, mc.get().adapter.itemList.size());
		assertEquals("消化系列有儿童适用的产品吗？", title(mc.get().adapter.itemList, 0));
		click(mc.get(), R.id.backBtn);
		back(mc, fc);

		mc = openMine(fc, R.id.myAnswer);
		assertEquals("心脑通胶囊的服用周期是多久？", title(mc.get().adapter.itemList, 0));
		// The user has answered only one question.
		assertEquals(1, mc.get().adapter.itemList.size());
		click(mc.get(), R.id.backBtn);
		back(mc, fc);

		// A question uncollected from its detail leaves my collections, and my count follows.
		mc = openMine(fc, R.id.myCollected);
		// The collected qa2 is the only collection.
		assertEquals("初次拜访客户时应该注意什么？", title(mc.get().adapter.itemList, 0));
		clickRow((ListView) mc.get().findViewById(R.id.myList), 0);
		final ActivityController<QaDetailActivity> dc = follow(mc, QaDetailActivity.class);
		waitFor(() -> dc.get().replyAdapter != null);
		final View collect = dc.get().findViewById(R.id.collectBtn);
		collect.performClick();
		waitFor(() -> collect.isEnabled());
		click(dc.get(), R.id.backBtn);
		back(dc, mc);
		// Returning from the detail reloads the collections list, which is now empty.
		assertEquals(0, mc.get().adapter.itemList.size());
		click(mc.get(), R.id.backBtn);
		back(mc, fc);
		// The tab's collection count drops to 0, while the question count and the 120 integral
		// stay the same.
		waitFor(() -> text(me, R.id.myCollected).equals("我的收藏   0"));
		assertEquals("我的提问   2", text(me, R.id.myQuestion));
		assertEquals("120", text(me, R.id.integral));
	}
}
