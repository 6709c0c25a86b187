/*
 * Exercises the survey module end to end. openSurveys opens module 6 of the first page,
 * openDetails follows a list row to the details screen and waits out its loading dialog, and
 * startSurvey goes on into the shared test screen. label and status read a survey's state from the
 * list row and from ResearchDAOImpl. The tests poll status until a submit is stored as COMPLETE
 * before reopening the list. network, serverDown and pointAtServer switch connectivity between
 * steps, so each test depends on the order in which it flips them.
 */
package com.galmetra.android.midh.investigatecentrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.coursetest.CouseTestActivity;
import com.galmetra.android.midh.dao.ExamStatistics;
import com.galmetra.android.midh.dao.impl.ResearchDAOImpl;
import com.galmetra.android.midh.model.Research;
import com.galmetra.android.midh.model.SyncResult;
import com.galmetra.android.midh.testcentrum.ExamTestSupport;
import com.galmetra.android.midh.testcentrum.PreviewActivity;

/**
 * The surveys (appIndex 6), against the stand-in's r401 and r402 (open; lisi answered r401 with A; A,C),
 * r403 (expired) and r404 (waiting, starts in 40 days), for the two users zhangsan and lisi.
 */
public class SurveyTest extends ExamTestSupport {

	/**
	 * START and NEXT share one id: the bottom button, which starts, uploads or shows results on
	 * the details screen and moves on or submits on the test screen.
	 */
	static final int LIST = R.id.investigate_listvid, START = R.id.cousetest_down_buttonid, NEXT = START;
	static final String R401 = "学习平台满意度调查", R402 = "培训需求调查";

	static FirstPageActivity openSurveys() throws Exception {
		return openModule(6, R.id.invstigateloading_layout);
	}

	/** From the list row to the details; waits until the questions and the counts are there. */
	static InvestigateImtroduceActivity openDetails(FirstPageActivity page, String title) throws Exception {
		// Clicking the row starts the details screen, and follow picks up that started activity.
		row(page, LIST, title).performClick();
		final InvestigateImtroduceActivity intro = follow(page, InvestigateImtroduceActivity.class);
		// The dialog taken right after the click is the details screen's loading dialog. Waiting
		// for it to close and for the attend count to end in 人 ensures the server's counts are
		// bound.
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing() && text(intro, R.id.test_attend_contenttextid).endsWith("人"));
		return intro;
	}

	static ActivityController<CouseTestActivity> startSurvey(String title) throws Exception {
		InvestigateImtroduceActivity intro = openDetails(openSurveys(), title);
		click(intro, START);
		return start(intro, CouseTestActivity.class);
	}

	/** Answers the survey shown and submits it; returns the confirm dialog. */
	static android.app.AlertDialog answerR402AndSubmit(CouseTestActivity test) {
		// Picks index 2 on r402's single-choice question, then types into the text question on the
		// second page, after which NEXT reads 提交.
		choose(test, R.id.testsingleselect_linerid, 2);
		click(test, NEXT);
		((EditText) page(test).findViewById(R.id.test_editeid)).setText("多一些实战演练");
		assertEquals("提交", text(test, NEXT));
		click(test, NEXT);
		return confirm();
	}

	/**
	 * Reads the state text on the list row; these tests see 等待, 进入, 过期, 完成 and 待上传.
	 */
	static String label(Activity page, String title) {
		return text(row(page, LIST, title), R.id.test_itempasstextid);
	}

	/**
	 * Reads the stored status rather than the screen, so a test can wait for a submit to land;
	 * returns null when no survey has the id.
	 */
	static String status(String researchId) {
		for (Research research : new ResearchDAOImpl(app()).loadResearchList()) {
			if (research.getId().equals(researchId)) {
				return research.getStatusLabel();
			}
		}
		return null;
	}

	/**
	 * Collects each option row's percent text in order, for comparison with the expected shares.
	 */
	static List<String> percents(View page, int listId) {
		ViewGroup options = (ViewGroup) page.findViewById(listId);
		List<String> percents = new ArrayList<String>();
		for (int i = 0; i < options.getChildCount(); i++) {
			percents.add(text(options.getChildAt(i), R.id.optionPercent));
		}
		return percents;
	}

	@Test
	public void theListSyncsTheLocalSurveysShowsEachStateAndRefreshes() throws Exception {
		// A local survey r999 is stored before the list opens. Offline, the single row shows the
		// list reads the database. After the refresh, the four labels leave no row for it.
		Research dropped = new Research();
		dropped.setId("r999");
		dropped.setName("旧调查");
		dropped.setStartTime(new Date());
		dropped.setEndTime(new Date());
		SyncResult<Research> kept = new SyncResult<Research>();
		kept.setAddList(Arrays.asList(dropped));
		new ResearchDAOImpl(app()).sync(kept);
		network(false);
		FirstPageActivity page = openSurveys();
		assertEquals(1, rows(page, LIST).size());

		network(true);
		serverDown();
		// With the server down, the pull refresh only shows the no-data toast.
		pull(page, LIST);
		assertEquals("目前没有数据，请稍后再试", ShadowToast.getTextOfLatestToast());
		pointAtServer();
		pull(page, LIST);
		List<String> labels = new ArrayList<String>();
		for (View row : rows(page, LIST)) {
			labels.add(text(row, R.id.test_itempasstextid));
		}
		// The waiting survey comes first and the expired one last, with the two open ones between.
		assertEquals(Arrays.asList("等待", "进入", "进入", "过期"), labels);
		ListView list = (ListView) page.findViewById(LIST);
		View waiting = rows(page, LIST).get(0);
		// Only the waiting row shows a start countdown.
		assertEquals(View.VISIBLE, waiting.findViewById(R.id.test_start_timeid).getVisibility());
		assertEquals("剩余开始时间:40天", text(waiting, R.id.test_start_timeid)); // whole days, across months
		// Rebinds the waiting row's view for position 3, the expired survey; the countdown must be
		// hidden again so a reused row does not keep it. The wrapped adapter is taken because the
		// list wraps its own adapter for header views.
		View recycled = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(3, waiting, list);
		assertEquals(View.GONE, recycled.findViewById(R.id.test_start_timeid).getVisibility());
	}

	@Test
	public void detailsShowTheSurveyWhoAttendedAndKeepItsQuestions() throws Exception {
		InvestigateImtroduceActivity intro = openDetails(openSurveys(), R401);
		// One of the two users has answered r401 and one has not.
		assertEquals("1人", text(intro, R.id.test_attend_contenttextid));
		assertEquals("1人", text(intro, R.id.test_absent_contenttextid));
		assertEquals("请告诉我们您对移动学习平台的看法。", text(intro, R.id.test_naturetextid));
		// A second details screen built from the same intent while the server is down still starts
		// the survey with tag 1 and 3 questions, so the questions loaded earlier were kept
		// locally.
		serverDown();
		InvestigateImtroduceActivity again = Robolectric.buildActivity(InvestigateImtroduceActivity.class, intro.getIntent()).setup().get();
		click(again, START);
		Intent test = shadowOf(again).getNextStartedActivity();
		assertEquals(1, test.getIntExtra("tag", 0));
		assertEquals(3, test.getIntExtra("sum", 0));
	}

	@Test
	public void answersAreKeptAsTheUserGoesAndThePreviewShowsWhatIsLeft() throws Exception {
		ActivityController<CouseTestActivity> controller = startSurvey(R401);
		CouseTestActivity test = controller.get();
		// r401 has three questions, so progress starts at 1/3.
		assertEquals("进度: 1/3", text(test, R.id.cousetest_prograss_textid));
		// Choosing 0, 1 and 0 leaves A as the stored single answer. Choosing 2 and 0 on the
		// multiple page is stored as A,C with a trailing comma, as asserted below.
		choose(test, R.id.testsingleselect_linerid, 0, 1, 0);
		click(test, NEXT);
		choose(test, R.id.testmoreselect_linerid, 2, 0);
		click(test, R.id.test_preview_buttonid);
		// Only the text question is still open, so one is left.
		assertEquals("尚有1题未回答", text(follow(test, PreviewActivity.class), R.id.noanser_textid));
		click(test, NEXT);
		((EditText) page(test).findViewById(R.id.test_editeid)).setText("希望有更多案例");
		// Pausing and stopping the screen is enough for the answers so far to be stored, without
		// any submit.
		controller.pause().stop();
		List<String> answers = new ArrayList<String>();
		for (ExamStatistics answer : new ResearchDAOImpl(app()).loadAnswerStatistics("r401")) {
			answers.add(answer.getUserAnswer());
		}
		assertEquals(Arrays.asList("A", "A,C,", "希望有更多案例"), answers);
	}

	@Test
	public void aSubmittedSurveyShowsAsDoneAlsoAfterTheNextSync() throws Exception {
		CouseTestActivity test = startSurvey(R402).get();
		answerR402AndSubmit(test);
		assertTrue(test.isFinishing());
		// Submitting finishes the screen at once, so the upload is confirmed by polling the stored
		// status.
		waitFor(() -> "COMPLETE".equals(status("r402")));
		FirstPageActivity page = openSurveys();
		// After reopening, r402 reads done while r401 stays open.
		assertEquals("完成", label(page, R402));
		assertEquals("进入", label(page, R401));
	}

	@Test
	public void aSurveyThatCannotBeSentIsKeptAndUploadedLater() throws Exception {
		CouseTestActivity test = startSurvey(R402).get();
		network(false);
		serverDown();
		// Offline, the submit is followed by a second dialog mentioning 上传答卷; confirming it keeps
		// the answers for later.
		assertTrue(nextDialog(answerR402AndSubmit(test)).contains("上传答卷"));
		confirm();
		assertTrue(test.isFinishing());
		FirstPageActivity page = openSurveys();
		// The list marks the kept survey 待上传 until it is sent.
		assertEquals("待上传", label(page, R402));
		network(true);
		pointAtServer();
		InvestigateImtroduceActivity intro = openDetails(page, R402);
		// Back online, the details button offers the upload instead of the survey; the success
		// toast is awaited and the list then shows it done.
		assertEquals("上传答卷", text(intro, START));
		click(intro, START);
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("完成", label(openSurveys(), R402));
	}

	@Test
	public void resultsShowEachOptionsShareOfEveryonesAnswers() throws Exception {
		CouseTestActivity test = startSurvey(R401).get();
		// This user answers B on the single question and A on the multiple one and leaves the text
		// empty; the third press submits.
		choose(test, R.id.testsingleselect_linerid, 1);
		click(test, NEXT);
		choose(test, R.id.testmoreselect_linerid, 0);
		click(test, NEXT);
		click(test, NEXT);
		confirm();
		waitFor(() -> "COMPLETE".equals(status("r401")));
		InvestigateImtroduceActivity intro = openDetails(openSurveys(), R401);
		assertEquals("查看结果", text(intro, START));
		click(intro, START);
		final InvestigateLookanserActivity results = follow(intro, InvestigateLookanserActivity.class);
		waitFor(() -> results.findViewById(R.id.attendCount).getVisibility() == View.VISIBLE);
		// Two answers now count: lisi's A; A,C and this user's B; A. The single question then
		// splits A 50%, B 50%, C 0%, and the multiple one gives A 100%, B 0%, C 50%, D 0%.
		assertEquals("参与回答人数:  2", text(results, R.id.attendCount));
		assertEquals(Arrays.asList("50%", "50%", "0%"), percents(page(results), R.id.testsingleselect_linerid));
		click(results, NEXT);
		View multi = page(results);
		assertEquals(Arrays.asList("100%", "0%", "50%", "0%"), percents(multi, R.id.testmoreselect_linerid));
		List<Integer> mine = new ArrayList<Integer>();
		ViewGroup options = (ViewGroup) multi.findViewById(R.id.testmoreselect_linerid);
		// An option counts as this user's when its box was drawn from the selected drawable; only
		// index 0 (A) should be.
		for (int i = 0; i < options.getChildCount(); i++) {
			if (shadowOf(options.getChildAt(i).findViewById(R.id.couse_singlebox1id).getBackground())
					.getCreatedFromResId() == R.drawable.cousetest_morebox_select) {
				mine.add(i);
			}
		}
		assertEquals(Arrays.asList(0), mine);
	}

	@Test
	public void myAnswersAreShownFromTheDoneSurveysPreview() throws Exception {
		answerR402AndSubmit(startSurvey(R402).get());
		waitFor(() -> "COMPLETE".equals(status("r402")));
		InvestigateImtroduceActivity intro = openDetails(openSurveys(), R402);
		click(intro, R.id.test_preview_buttonid);
		InviestagitePreviewActivity preview = follow(intro, InviestagitePreviewActivity.class);
		// The done survey's preview counts nothing unanswered.
		assertEquals("尚有0题未回答", text(preview, R.id.noanser_textid));
		GridView grid = (GridView) preview.findViewById(R.id.test_anserlook_gridviewid);
		// Taps the second grid cell, r402's text question, which opens at progress 2/2 with the
		// text typed before the submit.
		grid.getAdapter().getView(1, null, grid).performClick();
		InvestigateLookanserActivity mine = follow(preview, InvestigateLookanserActivity.class);
		assertEquals("进度: 2/2", text(mine, R.id.cousetest_prograss_textid));
		assertEquals("多一些实战演练", text(page(mine), R.id.test_editeid));
	}
}
