/*
 * Runs the exam centre end to end against the server's three exams. It covers list sync and
 * states, details, taking an exam with its timer, preview, submitting online or offline, and
 * reviewing graded answers. Each test opens screens as the user does: openExams, then openDetails,
 * then startE301. It checks both the views and the local store through ExamDAOImpl, since answers
 * and status labels are written there as the user acts. The last tests build questions directly to
 * check title images and the tenth option's label.
 */
package com.galmetra.android.midh.testcentrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.coursetest.CouseTestActivity;
import com.galmetra.android.midh.coursetest.TimeService;
import com.galmetra.android.midh.dao.ExamStatistics;
import com.galmetra.android.midh.dao.impl.ExamDAOImpl;
import com.galmetra.android.midh.model.Exam;
import com.galmetra.android.midh.model.ExamQuestion;
import com.galmetra.android.midh.model.SyncResult;

/** The exam centre (appIndex 5), against the server stand-in's exams e301 (open), e302 (expired), e303 (waiting). */
public class ExamTest extends ExamTestSupport {

	/**
	 * The same button id serves as next, submit, upload and view on the exam and details screens;
	 * only its label changes.
	 */
	static final int LIST = R.id.test_listvid, NEXT = R.id.cousetest_down_buttonid;
	/**
	 * Rows are found by title, so this must match e301's title as the list shows it.
	 */
	static final String E301 = "三月产品知识考试";

	/**
	 * Opens module 5 and returns once the loading layout has gone.
	 */
	static FirstPageActivity openExams() throws Exception {
		return openModule(5, R.id.loading_layout);
	}

	/** From the list row to the details, as the user goes; waits until the questions are there. */
	static TestIntroduceActivity openDetails(FirstPageActivity page, String title) throws Exception {
		// The row click starts the details screen; follow then picks it up and stops the list
		// page.
		row(page, LIST, title).performClick();
		final TestIntroduceActivity intro = follow(page, TestIntroduceActivity.class);
		// The question count reads "0" until the questions have arrived, so waiting past it means
		// they are loaded.
		waitFor(() -> !text(intro, R.id.test_number_contenttextid).equals("0"));
		return intro;
	}

	/**
	 * Returns the controller so that tests can pause and stop the exam screen themselves to make
	 * it save.
	 */
	static ActivityController<CouseTestActivity> startE301() throws Exception {
		TestIntroduceActivity intro = openDetails(openExams(), E301);
		click(intro, R.id.cousetest_down_buttonid);
		return start(intro, CouseTestActivity.class);
	}

	/** Answers e301's four pages: single, multiple, true/false (a layout id), text; ends on the last page. */
	static void answer(CouseTestActivity test, int single, int[] multi, int judge, String text) {
		// Option indexes are positions in the page's option group; multi taps toggle in the order
		// given.
		choose(test, R.id.testsingleselect_linerid, single);
		click(test, NEXT);
		choose(test, R.id.testmoreselect_linerid, multi);
		click(test, NEXT);
		page(test).findViewById(judge).performClick();
		click(test, NEXT);
		((EditText) page(test).findViewById(R.id.test_editeid)).setText(text);
	}

	/**
	 * The last page's button reads 提交; the returned dialog lets nextDialog wait for any later one.
	 */
	static AlertDialog submit(CouseTestActivity test) {
		assertEquals("提交", text(test, NEXT));
		click(test, NEXT);
		return confirm();
	}

	/**
	 * Scans every locally stored exam; null when the id is not stored.
	 */
	static Exam local(String examId) {
		for (Exam exam : new ExamDAOImpl(app()).loadExamList()) {
			if (exam.getExamId().equals(examId)) {
				return exam;
			}
		}
		return null;
	}

	/**
	 * One entry per question statistic, in the order the store returns them; an unanswered
	 * question gives null.
	 */
	static List<String> answers(String examId) {
		List<String> answers = new ArrayList<String>();
		for (ExamStatistics statistics : new ExamDAOImpl(app()).loadExamStatistics(examId)) {
			answers.add(statistics.getUserAnswer());
		}
		return answers;
	}

	static void waitForLabel(final String examId, final String label) throws Exception {
		waitFor(() -> label.equals(local(examId).getStatusLabel()));
	}

	@Test
	public void theListSyncsTheLocalExamsAndShowsEachOnesState() throws Exception {
		// An exam only in the local store: sync must drop it, since the list still shows just the
		// server's three rows.
		Exam dropped = new Exam();
		dropped.setExamId("e999");
		dropped.setStartTime(new Date());
		dropped.setEndTime(new Date());
		SyncResult<Exam> kept = new SyncResult<Exam>();
		kept.setAddList(Arrays.asList(dropped));
		new ExamDAOImpl(app()).sync(kept);

		final FirstPageActivity page = openExams();
		List<View> rows = rows(page, LIST);
		assertEquals(3, rows.size());
		assertEquals("四月销售技能考试", text(rows.get(0), R.id.item_titletextid));
		// Rows run waiting, open, then expired; the waiting exam shows a countdown to its start.
		assertEquals("等待", text(rows.get(0), R.id.test_itempasstextid));
		assertTrue(text(rows.get(0), R.id.test_start_timeid).startsWith("剩余开始时间:"));
		assertEquals("开考", text(rows.get(1), R.id.test_itempasstextid));
		assertEquals("过期", text(rows.get(2), R.id.test_itempasstextid));
		final ListView list = (ListView) page.findViewById(LIST);
		final Object before = list.getAdapter();
		// Refreshing replaces the adapter, so waiting for a new one means the sync has finished.
		page.itemExam.refresh();
		waitFor(() -> list.getAdapter() != before);
		assertEquals(3, rows(page, LIST).size());
	}

	@Test
	public void pullToRefreshSyncsAgainAndCanBeRetriedAfterAFailure() throws Exception {
		// With no network the first load gets nothing, so the list is empty.
		network(false);
		FirstPageActivity page = openExams();
		assertTrue(rows(page, LIST).isEmpty());
		network(true);
		serverDown();
		pull(page, LIST);
		// With the server down the pull fails and shows the no-data toast, which pull also waits
		// for.
		assertEquals("目前没有数据，请稍后再试", ShadowToast.getTextOfLatestToast());
		pointAtServer();
		pull(page, LIST);
		assertEquals(3, rows(page, LIST).size());
		serverDown();
		// Reopening with the server down still shows 3 rows, read back from the local store.
		assertEquals(3, rows(openExams(), LIST).size());
	}

	@Test
	public void detailsShowTheExamAndItsQuestionsAreFetchedOnce() throws Exception {
		FirstPageActivity page = openExams();
		TestIntroduceActivity intro = openDetails(page, E301);
		assertEquals("4", text(intro, R.id.test_number_contenttextid));
		assertEquals("30分钟", text(intro, R.id.test_timelength_contenttextid));
		assertEquals("60分", text(intro, R.id.test_credit_contenttextid));
		assertEquals("100分", text(intro, R.id.test_total_contenttextid));
		// With the server down a second details screen still shows 4 questions, so they were
		// stored on the first fetch.
		serverDown();
		TestIntroduceActivity again = Robolectric.buildActivity(TestIntroduceActivity.class, intro.getIntent()).setup().get();
		assertEquals("4", text(again, R.id.test_number_contenttextid));
		Intent ninety = new Intent(intro.getIntent()).putExtra("total", "90").putExtra("passrate", 65);
		TestIntroduceActivity fractional = Robolectric.buildActivity(TestIntroduceActivity.class, ninety).setup().get();
		// The pass mark is total times pass rate: 100 × 60% gives 60分, and 90 × 65% gives 58.5分.
		assertEquals("58.5分", text(fractional, R.id.test_credit_contenttextid));
	}

	@Test
	public void takingTheExamKeepsTheAnswersWhileTheTimerCountsDown() throws Exception {
		ActivityController<CouseTestActivity> controller = startE301();
		CouseTestActivity test = controller.get();
		Intent timer;
		// Other services may start first, so started services are drawn until the timer's turns
		// up.
		do {
			timer = shadowOf(test).getNextStartedService();
		} while (!timer.getComponent().getClassName().equals(TimeService.class.getName()));
		assertEquals("test_starttimeservice", timer.getAction());
		// A 30-minute exam passes "29" whole minutes; the display counts down within the last
		// started minute from 59 seconds.
		assertEquals("29", timer.getStringExtra("time"));
		Robolectric.buildService(TimeService.class, timer).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("剩余时间: 29分59秒", text(test, R.id.cousetest_time_textid));
		// 29分59秒 less 59 seconds is 29分0秒, and one more second rolls to 28分59秒.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals("剩余时间: 29分0秒", text(test, R.id.cousetest_time_textid));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("剩余时间: 28分59秒", text(test, R.id.cousetest_time_textid));

		// Multi taps 3, 0, 1 are stored as sorted letters with a trailing comma, "A,B,D,"; index 1
		// and the wrong choice are both stored as "B".
		answer(test, 1, new int[] {3, 0, 1}, R.id.wrong_layoutid, "一");
		assertEquals("进度: 4/4", text(test, R.id.cousetest_prograss_textid));
		// Going back from the last page turns the submit label back to 下一题.
		click(test, R.id.cousetest_up_buttonid);
		assertEquals("进度: 3/4", text(test, R.id.cousetest_prograss_textid));
		assertEquals("下一题", text(test, NEXT));
		// Stopping the screen is what writes the answers to the store read below.
		controller.pause().stop();
		assertEquals(Arrays.asList("B", "A,B,D,", "B", "一"), answers("e301"));

		// A new screen from the same intent reloads the kept answers, so the preview reports none
		// unanswered.
		CouseTestActivity back = Robolectric.buildActivity(CouseTestActivity.class, test.getIntent()).setup().get();
		click(back, R.id.test_preview_buttonid);
		assertEquals("尚有0题未回答", text(follow(back, PreviewActivity.class), R.id.noanser_textid));
		// Thirty minutes later the time is up and the screen finishes itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		assertTrue(back.isFinishing());
	}

	@Test
	public void previewShowsWhichQuestionsAreAnswered() throws Exception {
		CouseTestActivity test = startE301().get();
		choose(test, R.id.testsingleselect_linerid, 1);
		click(test, NEXT);
		// The second NEXT skips the multiple-choice page unanswered, and the text page is never
		// reached.
		click(test, NEXT);
		page(test).findViewById(R.id.correct_layoutid).performClick();
		click(test, R.id.test_preview_buttonid);
		PreviewActivity preview = follow(test, PreviewActivity.class);
		assertEquals("尚有2题未回答", text(preview, R.id.noanser_textid));
		GridView grid = (GridView) preview.findViewById(R.id.test_anserlook_gridviewid);
		List<Boolean> grey = new ArrayList<Boolean>();
		for (int i = 0; i < 4; i++) {
			// An unanswered cell has a background, so questions 2 and 4 read true.
			grey.add(grid.getAdapter().getView(i, null, grid).getBackground() != null);
		}
		assertEquals(Arrays.asList(false, true, false, true), grey);
	}

	@Test
	public void theServerGradesTheSubmissionAndTheListShowsMarkingThenTheScore() throws Exception {
		CouseTestActivity test = startE301().get();
		// Taps 0 and 1 give "A,B,", not the right "A,B,D", so the server scores 70 rather than
		// 100.
		answer(test, 1, new int[] {0, 1}, R.id.wrong_layoutid, "一");
		submit(test);
		assertTrue(test.isFinishing());
		waitForLabel("e301", "CALCULATING");

		// Offline, the list shows the local marking state instead of a score.
		network(false);
		FirstPageActivity page = openExams();
		assertEquals("评卷中", text(row(page, LIST, E301), R.id.test_itempasstextid));
		network(true);
		// Back online, the pull fetches the graded result: 70 points, above the 60 pass mark.
		pull(page, LIST);
		View graded = row(page, LIST, E301);
		assertEquals("70分", text(graded, R.id.test_frametextid));
		assertEquals("通过", text(graded, R.id.test_itempasstextid));
	}

	@Test
	public void aSubmissionThatCannotBeSentIsKeptAndUploadedLater() throws Exception {
		CouseTestActivity test = startE301().get();
		answer(test, 1, new int[] {0, 1, 3}, R.id.wrong_layoutid, "一");
		network(false);
		serverDown();
		// The failed submission brings a second dialog offering to upload the answers later;
		// confirming it keeps them locally.
		assertTrue(nextDialog(submit(test)).contains("上传答卷"));
		confirm();
		assertTrue(test.isFinishing());
		assertEquals("CLIENT_SUBMIT", local("e301").getStatusLabel());

		FirstPageActivity page = openExams();
		// The list shows the pending-upload label, and the details button turns into upload.
		assertEquals("待上传", text(row(page, LIST, E301), R.id.test_itempasstextid));
		TestIntroduceActivity intro = openDetails(page, E301);
		assertEquals("上传答卷", text(intro, NEXT));
		network(true);
		// The network is on but the server is still down, so the upload fails and the status stays
		// CLIENT_SUBMIT.
		click(intro, NEXT);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertNotEquals("上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals("CLIENT_SUBMIT", local("e301").getStatusLabel());
		pointAtServer();
		// A fresh details screen is built for the retry, this time with the server reachable.
		TestIntroduceActivity again = Robolectric.buildActivity(TestIntroduceActivity.class, intro.getIntent()).setup().get();
		click(again, NEXT);
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("CALCULATING", local("e301").getStatusLabel());
		// Answers A,B,D match the right answer, so this submission scores 100.
		assertEquals("100分", text(row(openExams(), LIST, E301), R.id.test_frametextid));
	}

	@Test
	public void resultsShowWhichAnswersWereRightAndTheRightAnswers() throws Exception {
		CouseTestActivity test = startE301().get();
		answer(test, 1, new int[] {0, 1}, R.id.correct_layoutid, "二");
		submit(test);
		waitForLabel("e301", "CALCULATING");
		FirstPageActivity page = openExams();
		// Single right, multiple wrong and judge wrong leave 30 points.
		assertEquals("30分", text(row(page, LIST, E301), R.id.test_frametextid));
		TestIntroduceActivity intro = openDetails(page, E301);
		assertEquals("查看答卷", text(intro, NEXT));
		click(intro, NEXT);
		TestLookAnserActivity sheet = follow(intro, TestLookAnserActivity.class);
		GridView grid = (GridView) sheet.findViewById(R.id.test_anserlook_gridviewid);
		List<Integer> marks = new ArrayList<Integer>();
		for (int i = 0; i < 4; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			View mark = cell.findViewById(R.id.item_imgid);
			// Each cell's mark is the drawable it was made from, or 0 without one.
			marks.add(mark.getBackground() == null ? 0 : shadowOf(mark.getBackground()).getCreatedFromResId());
			// Tapping the second cell opens its review, which is taken up after the loop.
			if (i == 1) {
				cell.performClick();
			}
		}
		// The fourth, text question gets no mark at all.
		assertEquals(Arrays.asList(R.drawable.test_correctimg, R.drawable.test_wrongimg, R.drawable.test_wrongimg, 0), marks);
		TestLookanserInformationActivity review = follow(sheet, TestLookanserInformationActivity.class);
		assertEquals("进度: 2/4", text(review, R.id.cousetest_prograss_textid));
		assertEquals("正确答案: A,B,D", text(page(review), R.id.correct_textid));
		// With the islookanser extra set to "100", the button opens the answer sheet again.
		Intent viewable = new Intent(intro.getIntent()).putExtra("islookanser", "100");
		TestIntroduceActivity again = Robolectric.buildActivity(TestIntroduceActivity.class, viewable).setup().get();
		click(again, NEXT);
		follow(again, TestLookAnserActivity.class);
	}

	@Test
	public void answersAreKeptInTheirEncodingsWhateverTheOrderOfTaps() throws Exception {
		ActivityController<CouseTestActivity> controller = startE301();
		CouseTestActivity test = controller.get();
		// Single taps 0, 1, 0 keep only the last, "A"; multi taps 3, 0, 2, 2 toggle C on and off,
		// leaving "A,D,".
		choose(test, R.id.testsingleselect_linerid, 0, 1, 0);
		click(test, NEXT);
		choose(test, R.id.testmoreselect_linerid, 3, 0, 2, 2);
		click(test, NEXT);
		View judge = page(test);
		judge.findViewById(R.id.correct_layoutid).performClick();
		judge.findViewById(R.id.wrong_layoutid).performClick();
		// The judge question also keeps its last tap, correct, stored as "A".
		judge.findViewById(R.id.correct_layoutid).performClick();
		click(test, NEXT);
		EditText text = (EditText) page(test).findViewById(R.id.test_editeid);
		text.setText("一");
		// Text cleared back to empty is stored as null, and its statistic below reads NO.
		text.setText("");
		controller.pause().stop();
		assertEquals(Arrays.asList("A", "A,D,", "A", null), answers("e301"));
		assertEquals(Arrays.asList("YES", "YES", "YES", "NO"), new ExamDAOImpl(app()).loadAnswerStatistics("e301"));
	}

	@Test
	public void aTitleReadTwiceListsItsImagesOnce() {
		ExamQuestion question = new ExamQuestion();
		question.setTitleContent("看图<img src=\"a.png\">");
		// Reading the title twice must not add its image to the list a second time.
		question.getTitle();
		question.getTitle();
		assertEquals(Arrays.asList("a.png"), question.getTitleImgList());
	}

	@Test
	public void theAnswerReviewLabelsTheTenthOptionJ() throws Exception {
		ExamQuestion question = new ExamQuestion();
		question.setExamId("e900");
		question.setQuestionId("q1");
		question.setType("1");
		question.setTitleContent("第十项是？");
		// Ten options split on "$#*"; the answer J is the tenth letter, option index 9.
		question.setOptionContent("1$#*2$#*3$#*4$#*5$#*6$#*7$#*8$#*9$#*10");
		question.setAnswer("J");
		ExamDAOImpl dao = new ExamDAOImpl(app());
		dao.saveExamQuestion(Arrays.asList(question));
		dao.answerQuestion("e900", "q1", "J");
		// The answer sheet is opened directly with the exam id and a title, since this question
		// has no exam row.
		Intent open = new Intent(app(), TestLookAnserActivity.class).putExtra("examid", "e900").putExtra("title", "第十项");
		TestLookAnserActivity sheet = Robolectric.buildActivity(TestLookAnserActivity.class, open).setup().get();
		GridView grid = (GridView) sheet.findViewById(R.id.test_anserlook_gridviewid);
		grid.getAdapter().getView(0, null, grid).performClick();
		TestLookanserInformationActivity review = follow(sheet, TestLookanserInformationActivity.class);
		ViewGroup options = (ViewGroup) page(review).findViewById(R.id.testsingleselect_linerid);
		// The tenth option is labelled with its letter and text, "J.10".
		assertEquals("J.10", text(options.getChildAt(9), R.id.couse_singletext1id));
		List<Integer> chosen = new ArrayList<Integer>();
		for (int i = 0; i < 10; i++) {
			// Only the option whose box was made from the selected drawable counts as chosen.
			if (shadowOf(options.getChildAt(i).findViewById(R.id.couse_singlebox1id).getBackground())
					.getCreatedFromResId() == R.drawable.cousetest_singlebox_select) {
				chosen.add(i);
			}
		}
		assertEquals(Arrays.asList(9), chosen);
	}
}
