/*
 * Robolectric tests of a question's detail page: its header and answers, praising, collecting,
 * answering and pull-to-refresh, plus a detail that fails to load. openDetail taps a row of the
 * newest list and waits until replyAdapter is set, which happens once the detail has loaded.
 * Server-side effects are checked straight through the QuestionService from ServiceFactory, and
 * changes made on the detail page are checked again in the list row after returning.
 */
package com.galmetra.android.midh.qa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.galmetra.android.midh.Constants;
import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.QuestionService;
import com.galmetra.android.midh.model.Answer;

public class QaDetailTest extends QaTestBase {

	/**
	 * The same service the app calls; used to read and change server state around the screens.
	 */
	private final QuestionService service = ServiceFactory.getService(QuestionService.class);

	/** Taps the row of the newest list and waits for the detail to load. */
	private static ActivityController<QaDetailActivity> openDetail(ActivityController<FirstPageActivity> fc, int row) throws Exception {
		clickRow((ListView) fc.get().findViewById(R.id.newestList), row);
		final ActivityController<QaDetailActivity> dc = follow(fc, QaDetailActivity.class);
		waitFor(() -> dc.get().replyAdapter != null);
		return dc;
	}

	@Test
	public void theDetailShowsTheQuestionItsAnswersAndCollectsAndPraises() throws Exception {
		ActivityController<FirstPageActivity> fc = openQa(null);
		// Row 2 of the newest list is qa1, the question the service calls below refer to.
		ActivityController<QaDetailActivity> dc = openDetail(fc, 2);
		final QaDetailActivity d = dc.get();
		// The question's fields live in the reply list's header, so they are searched from the
		// decor view.
		View head = d.getWindow().getDecorView(); // the list's head holds the question
		assertEquals("心血管系列", text(head, R.id.title));
		assertEquals("李四", text(head, R.id.quizzer));
		assertEquals("回答 1", text(head, R.id.replyCount));
		assertEquals("浏览 9", text(head, R.id.browseCount));
		final Answer answer = d.replyAdapter.itemList.get(0);
		assertEquals("一般建议连续服用四周为一个疗程。", answer.getContent());
		assertFalse(answer.isUp());

		ListView replies = (ListView) d.findViewById(R.id.replyList);
		// The adapter counts the header rows, so position getHeaderViewsCount() is the first
		// answer.
		View row = replies.getAdapter().getView(replies.getHeaderViewsCount(), null, replies);
		row.findViewById(R.id.praiseBtn).performClick();
		waitFor(() -> answer.isUp());
		// Praising marks the answer as up and raises its count from 1 to 2; the server keeps both.
		assertEquals(2, (int) answer.getUpCount());
		Answer kept = service.get("qa1").getAnswers().get(0);
		assertTrue(kept.isUp());
		assertEquals(2, (int) kept.getUpCount());

		final View collect = d.findViewById(R.id.collectBtn);
		collect.performClick();
		// The collect button is disabled while its request runs, so its re-enabling marks the
		// reply.
		waitFor(() -> collect.isEnabled());
		assertTrue(d.question.isCollected());
		assertEquals(1, service.loadQuestionStatistics().getCollectCount());
		collect.performClick();
		waitFor(() -> collect.isEnabled());
		assertFalse(d.question.isCollected());
		// A second tap uncollects, and the collect count drops back to 0.
		assertEquals(0, service.loadQuestionStatistics().getCollectCount());

		click(d, R.id.backBtn);
		back(dc, fc);
		assertEquals(1, (int) rows(fc.get(), 0).get(2).getAnswerCount()); // uncollecting keeps the row's count
	}

	@Test
	public void anAnswerJoinsTheDetailAndTheListRowFollowsBack() throws Exception {
		ActivityController<FirstPageActivity> fc = openQa(null);
		// Row 0 is qa3, which has no answers yet.
		ActivityController<QaDetailActivity> dc = openDetail(fc, 0);
		QaDetailActivity d = dc.get();
		click(d, R.id.replyBtn);
		ActivityController<QaNewAnswerActivity> ac = follow(dc, QaNewAnswerActivity.class);
		click(ac.get(), R.id.btn_qa_new_answer_submit);
		// Submitting with no text is refused with a toast, and the form stays open.
		assertEquals("回答内容为空", ShadowToast.getTextOfLatestToast());
		((EditText) ac.get().findViewById(R.id.qa_question_et_content)).setText("有儿童装，按体重减量。");
		click(ac.get(), R.id.btn_qa_new_answer_submit);
		back(ac, dc);
		assertEquals("回答 1", text(d.getWindow().getDecorView(), R.id.replyCount));
		// The new answer is at index 0 of the answers, posted under the signed-in user's nickname.
		Answer added = d.replyAdapter.itemList.get(0);
		assertEquals("有儿童装，按体重减量。", added.getContent());
		assertEquals("张三", added.getAnswerUser().getNickName());
		assertEquals(1, service.get("qa3").getAnswers().size());

		click(d, R.id.backBtn);
		back(dc, fc);
		assertEquals(3, rows(fc.get(), 0).size());
		// Back on the list, the same three rows are shown, and row 0's answer count has gone up to
		// 1.
		assertEquals(1, (int) rows(fc.get(), 0).get(0).getAnswerCount());
	}

	@Test
	public void aDetailThatCannotLoadOffersNoReply() throws Exception {
		ActivityController<FirstPageActivity> fc = openQa(null);
		clickRow((ListView) fc.get().findViewById(R.id.newestList), 0);
		// The server goes down after the tap but before the detail loads, so its load fails.
		serverDown();
		QaDetailActivity d = follow(fc, QaDetailActivity.class).get();
		waitFor(() -> "无法获取问答详情".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.findViewById(R.id.replyBtn).isEnabled()); // it had no question to reply to
	}

	@Test
	public void pullingTheRepliesDownShowsNewAnswersAndARefusedCollectChangesNothing() throws Exception {
		ActivityController<FirstPageActivity> fc = openQa(null);
		final QaDetailActivity d = openDetail(fc, 1).get();
		assertEquals(1, d.replyAdapter.itemList.size());
		// An answer added on the server only; the page shows it only after the pull.
		service.answer("qa2", "带上产品资料。");
		pullDown((ListView) d.findViewById(R.id.replyList));
		waitFor(() -> d.replyAdapter.itemList.size() == 2);
		// The fetched answer is appended after the existing one.
		assertEquals("带上产品资料。", d.replyAdapter.itemList.get(1).getContent());

		// The expired session makes the server refuse the collect request.
		Constants.SESSION_ID = "expired";
		final View collect = d.findViewById(R.id.collectBtn);
		collect.performClick();
		waitFor(() -> collect.isEnabled());
		assertFalse(d.question.isCollected());
		assertEquals(0, shadowOf(d).getResultCode()); // nothing to report
	}
}
