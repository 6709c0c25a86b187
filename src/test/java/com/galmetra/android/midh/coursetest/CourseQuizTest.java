/*
 * Drives the course quiz screen through Robolectric the way a user would. openQuiz builds the
 * activity with the extras the lists send and waits for its pages. answerAndSubmit picks options
 * and confirms the submit dialog. submitCount and course then read back what the local database
 * holds. Order matters: course() first pulls the user's exams and the product courses from the
 * services into the local DAOs, so the tests call it only after waiting, through submitCount, for
 * a submit to be stored.
 */
package com.galmetra.android.midh.coursetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.CourseService;
import com.galmetra.android.midh.api.ExamService;
import com.galmetra.android.midh.dao.impl.ExamDAOImpl;
import com.galmetra.android.midh.dao.impl.ProductDAOImpl;
import com.galmetra.android.midh.model.Course;
import com.galmetra.android.midh.model.UserExam;
import com.galmetra.android.midh.testcentrum.ExamTestSupport;
import com.galmetra.android.midh.testcentrum.PreviewActivity;

/** The course quiz of product p101 (B; A and B), opened as the product and study lists open it. */
public class CourseQuizTest extends ExamTestSupport {

	/**
	 * One button both moves to the next question and, on the last page, reads 提交 and submits; the
	 * tests press it for either.
	 */
	static final int NEXT = R.id.cousetest_down_buttonid;

	/** The test screen with the lists' extras: tag 2 (quiz) or 3 (retake), coursesid, title; waits for its two pages. */
	static CouseTestActivity openQuiz(int tag) throws Exception {
		// The tests use tag 2 for a first attempt and tag 3 for a retake.
		Intent open = new Intent(app(), CouseTestActivity.class).putExtra("tag", tag)
				.putExtra("coursesid", "p101").putExtra("title", "心脑通胶囊产品知识");
		final CouseTestActivity quiz = Robolectric.buildActivity(CouseTestActivity.class, open).setup().get();
		// p101 has two questions, so two children on the flipper mean both pages are built;
		// touching the views earlier would find no questions.
		waitFor(() -> ((ViewGroup) quiz.findViewById(R.id.couse_flipper)).getChildCount() == 2);
		return quiz;
	}

	/**
	 * Picks index 1 on the single-choice page, then the given indexes on the multiple-choice page.
	 * With p101's key (B; A and B), multi 0 alone scores 50 and multi 0,1 scores 100, as the first
	 * test asserts.
	 */
	static AlertDialog answerAndSubmit(CouseTestActivity quiz, int... multi) {
		choose(quiz, R.id.testsingleselect_linerid, 1);
		click(quiz, NEXT);
		choose(quiz, R.id.testmoreselect_linerid, multi);
		assertEquals("提交", text(quiz, NEXT));
		click(quiz, NEXT);
		return confirm();
	}

	/**
	 * Returns -1 while no attempt for p101 is stored, so a waitFor on a count keeps polling
	 * instead of failing on a missing record.
	 */
	static int submitCount() {
		for (UserExam attempt : new ExamDAOImpl(app()).queryAllUserExam()) {
			if ("p101".equals(attempt.getExamId())) {
				return attempt.getSubmitCount();
			}
		}
		return -1;
	}

	/** p101 as the product list reads it after its loadUserExam and course sync. */
	static Course course() {
		// The exam sync runs before the course sync so that the course read next carries the new
		// score and submit count.
		new ExamDAOImpl(app()).syncUserExam(ServiceFactory.getService(ExamService.class).loadUserExam());
		ProductDAOImpl products = new ProductDAOImpl(app());
		products.sync(ServiceFactory.getService(CourseService.class).syncProductCourse(products.queryAllProduct()));
		// Scans the listed courses for p101 and returns null when it is absent.
		for (Course course : products.searchProduct(null, null)) {
			if ("p101".equals(course.getCourseId())) {
				return course;
			}
		}
		return null;
	}

	static String unanswered(CouseTestActivity quiz) {
		// Opens the preview from the quiz screen and reads its count of unanswered questions.
		click(quiz, R.id.test_preview_buttonid);
		return text(follow(quiz, PreviewActivity.class), R.id.noanser_textid);
	}

	@Test
	public void theQuizIsGradedAndARetakeStartsOver() throws Exception {
		CouseTestActivity quiz = openQuiz(2);
		answerAndSubmit(quiz, 0);
		// Submitting finishes the screen before the upload lands, so the stored count is awaited
		// separately.
		assertTrue(quiz.isFinishing());
		waitFor(() -> submitCount() == 1);
		Course course = course();
		assertEquals(50, course.getActualScore());
		assertFalse(course.examPassed());

		CouseTestActivity retake = openQuiz(3);
		// A retake carries no earlier answers over: both questions count as unanswered.
		assertEquals("尚有2题未回答", unanswered(retake));
		answerAndSubmit(retake, 0, 1);
		waitFor(() -> submitCount() == 2);
		course = course();
		assertEquals(2, course.getSubmitCount());
		assertEquals(100, course.getActualScore());
		assertTrue(course.examPassed());
	}

	@Test
	public void thePreviewOpensBeforeTheQuestionsHaveCome() throws Exception {
		// With the server down no questions arrive, yet the preview opens at once and reports 0
		// unanswered, since there is nothing to count.
		serverDown();
		Intent open = new Intent(app(), CouseTestActivity.class).putExtra("tag", 2)
				.putExtra("coursesid", "p101").putExtra("title", "心脑通胶囊产品知识");
		assertEquals("尚有0题未回答", unanswered(Robolectric.buildActivity(CouseTestActivity.class, open).setup().get()));
	}

	@Test
	public void aQuizSubmittedOfflineKeepsItsAnswersUntilItIsSentAgain() throws Exception {
		CouseTestActivity quiz = openQuiz(2);
		// Network and server go off only after the questions have loaded, so the answers can be
		// given but the submit cannot be sent.
		network(false);
		serverDown();
		// answerAndSubmit has already confirmed the first dialog; nextDialog reads the one that
		// follows, which asks to submit once connected.
		assertTrue(nextDialog(answerAndSubmit(quiz, 0, 1)).contains("请在连接网络后提交"));
		confirm();
		assertTrue(quiz.isFinishing());
		// The count is 0 rather than -1: an attempt is stored, but no submit is counted for it.
		assertEquals(0, submitCount());

		network(true);
		pointAtServer();
		CouseTestActivity again = openQuiz(2);
		// Reopening shows 0 unanswered because the offline answers were kept.
		assertEquals("尚有0题未回答", unanswered(again));
		// Two presses reach the last page and submit without choosing again.
		click(again, NEXT);
		click(again, NEXT);
		confirm();
		waitFor(() -> submitCount() == 1);
		assertEquals(100, course().getActualScore());
	}
}
