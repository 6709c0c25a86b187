/*
 * Checks the forum's index view inside FirstPageActivity and a module's topic list screen, against
 * the seeded forum data. Setup signs in and sets two static fields the app reads when the activity
 * is built: appIndex 7 selects the forum and BbsIndexView.currentTab the starting tab. Each tab is
 * an entry of viewList whose adapter is filled by a background loader. Tests therefore poll the
 * adapter's itemList with waitFor instead of asserting right after a click. The paging test adds
 * eleven topics through the service to drive load-more, a failed load-more, and pull-to-refresh.
 */
package com.galmetra.android.midh.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServerTestBase;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.DiscussService;
import com.galmetra.android.midh.bbs.view.BbsIndexView;
import com.galmetra.android.midh.bbs.view.BbsTopicListActivity;
import com.galmetra.android.midh.model.Topic;
import com.galmetra.android.midh.model.TopicModule;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListView;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListViewAdapter;

/** The forum's index (its four tabs) and a module's topic list, opened as the home tile opens them. */
public class BbsIndexTest extends ServerTestBase {

	/**
	 * Static fields keep their values across tests, so both are reset before each one; a test
	 * wanting another start tab overrides currentTab before openForum.
	 */
	@Before
	public void signInAndChooseTheForum() {
		signIn();
		FirstPageActivity.appIndex = 7;
		BbsIndexView.currentTab = 0;
	}

	/**
	 * Kept so the paging test can read the intent the forum activity started.
	 */
	private FirstPageActivity forum;

	private BbsIndexView openForum() {
		// With appIndex 7 the built activity holds the forum view in itemBbs, whose viewList has
		// one page per tab.
		forum = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		return forum.itemBbs;
	}

	private static PullDownListView list(BbsIndexView index, int tab) {
		// Every tab page uses the same list id, so the lookup must start from that tab's own view.
		return (PullDownListView) index.viewList.get(tab).findViewById(R.id.bbs_pull_down_list_view);
	}

	/** What the rows show in their first line: the content of topics, the names of modules. */
	static List<String> texts(PullDownListViewAdapter<?> adapter) {
		// Rows that are neither topics nor modules map to null. This keeps positions aligned with
		// itemList, so an indexOf result is a row position.
		List<String> texts = new ArrayList<String>();
		for (Object row : adapter.itemList.toArray()) { // a copy: a loader thread may be filling the list
			texts.add(row instanceof Topic ? ((Topic) row).getContent()
					: row instanceof TopicModule ? ((TopicModule) row).getModuleName() : null);
		}
		return texts;
	}

	private static void waitForRows(final PullDownListViewAdapter<?> adapter, final int count) throws Exception {
		// Waits for an exact count, so a load that adds fewer or more rows than expected does not
		// pass.
		waitFor(() -> adapter.itemList.size() == count);
	}

	private static String title(BbsIndexView index) {
		return text(index.getView(), R.id.bbs_title);
	}

	@Test
	public void theIndexShowsRecommendedModulesMineAndRepliedToEachUnderItsTab() throws Exception {
		final BbsIndexView index = openForum();
		assertEquals("论坛精华帖", title(index));
		// Tab 0 loads at start because currentTab is 0, and its seeded list holds two topics.
		waitForRows(index.viewList.get(0).adapter, 2);
		assertEquals("每天午休后学习二十分钟，一个月学完了全部产品资料。", texts(index.viewList.get(0).adapter).get(0));
		// Builds row 1's view straight from the adapter to check the author and the reply/view
		// count text.
		View row = index.viewList.get(0).adapter.getView(1, null, list(index, 0));
		assertEquals("李四", text(row, R.id.topic_username));
		assertEquals("回复1/浏览12", text(row, R.id.topic_count));

		// Each tab button switches the title and starts the load of a tab not shown before.
		index.getView().findViewById(R.id.plate_layout).performClick();
		assertEquals("论坛版块", title(index));
		waitForRows(index.viewList.get(1).adapter, 6);
		// The module tab lists parent and child modules in one flat list in this order.
		assertEquals("[产品交流, 心血管产品, 消化产品, 学习园地, 学习心得, 考试交流]", texts(index.viewList.get(1).adapter).toString());

		index.getView().findViewById(R.id.my_topic_layout).performClick();
		assertEquals("我发的帖子", title(index));
		waitFor(() -> !index.viewList.get(2).adapter.itemList.isEmpty());
		// The my-topics tab is checked by the author id of its first row rather than by a count.
		assertEquals("u1001", ((Topic) index.viewList.get(2).adapter.itemList.get(0)).getCreateByUser().getUserId());

		index.getView().findViewById(R.id.my_topic_answer_layout).performClick();
		assertEquals("我回复的帖子", title(index));
		waitForRows(index.viewList.get(3).adapter, 1);
		assertEquals("和大家分享一下最近在社区医院推广心脑通胶囊的经验。", texts(index.viewList.get(3).adapter).get(0));
	}

	/** The index opens on the tab it was left on; the recommended tab then loads when it is shown. */
	@Test
	public void aTabThatWasNotShownAtTheStartLoadsWhenItIsShown() throws Exception {
		// Starting on tab 2 leaves the tab-0 adapter empty, which shows each tab loads only when
		// first shown.
		BbsIndexView.currentTab = 2;
		final BbsIndexView index = openForum();
		assertEquals("我发的帖子", title(index));
		waitFor(() -> !index.viewList.get(2).adapter.itemList.isEmpty());
		assertTrue(index.viewList.get(0).adapter.itemList.isEmpty());

		index.getView().findViewById(R.id.home_layout).performClick();
		assertEquals("论坛精华帖", title(index));
		waitForRows(index.viewList.get(0).adapter, 2);
	}

	/** A module's list pages by ten: the footer loads the next page; pulling down reloads from the first. */
	@Test
	public void aModulesTopicsLoadMoreAndRefresh() throws Exception {
		DiscussService service = ServiceFactory.getService(DiscussService.class);
		// Eleven topics make one full page of ten plus one more, which is what makes the footer
		// appear.
		for (int i = 1; i <= 11; i++) {
			service.addTopic("m12", "消化产品话题" + i, "", "话题" + i);
		}
		final BbsIndexView index = openForum();
		index.getView().findViewById(R.id.plate_layout).performClick();
		PullDownListViewAdapter<?> modules = index.viewList.get(1).adapter;
		waitForRows(modules, 6);
		PullDownListView moduleList = list(index, 1);
		// The list's header views come before the modules, so the third module sits at the header
		// count plus 2.
		moduleList.performItemClick(null, moduleList.getHeaderViewsCount() + 2, 0); // 消化产品
		Intent intent = shadowOf(forum).getNextStartedActivity();
		assertEquals(BbsTopicListActivity.class.getName(), intent.getComponent().getClassName());

		// The intent carries the chosen module, whose name becomes the screen's title.
		BbsTopicListActivity topics = Robolectric.buildActivity(BbsTopicListActivity.class, intent).setup().get();
		assertEquals("消化产品", text(topics, R.id.title));
		PullDownListView list = (PullDownListView) topics.findViewById(R.id.topic_list);
		final PullDownListViewAdapter<?> adapter = BbsTopicTest.adapter(list);
		waitForRows(adapter, 10);

		// The footer stays hidden unless another page may follow.
		final View footer = list.findViewById(R.id.xlistview_footer_content);
		waitFor(() -> footer.getVisibility() == View.VISIBLE); // there is a next page
		serverDown(); // a load-more that fails adds nothing, and is asked again
		final View hint = footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.performClick();
		// A failed load shows the footer hint again, and the count staying at 10 shows nothing was
		// appended.
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
		assertEquals(10, texts(adapter).size());
		// Points the app back at the server so the retried load-more can succeed.
		pointAtServer();
		footer.performClick();
		// After the eleventh row there is no further page, so the footer hides.
		waitFor(() -> footer.getVisibility() == View.GONE);
		assertEquals(11, texts(adapter).size());
		// Eleven distinct texts show the second page did not repeat rows from the first.
		assertEquals(11, new HashSet<String>(texts(adapter)).size());

		service.addTopic("m12", "消化产品话题12", "", "话题12");
		// Pulling down reloads from page one, so the list drops back to ten rows headed by the
		// newest topic instead of growing.
		pullDown(list);
		waitFor(() -> texts(adapter).size() == 10 && texts(adapter).get(0).equals("消化产品话题12")); // the newest
	}
}
