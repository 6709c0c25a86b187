/*
 * Checks the study list of module 3 and its search. The base class's quiz, downloaded and studied
 * helpers put scores, downloaded files and study time into local data, and pull then refreshes the
 * list. The tests read row texts and the intents a tap starts. The three course names are shared
 * with DownloadTest, which queues S203.
 */
package com.galmetra.android.midh.learndata;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.robolectric.annotation.Config;

import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.StudyRecordService;
import com.galmetra.android.midh.dao.impl.StudyRecordDAOImpl;
import com.galmetra.android.midh.model.StudyRecord;
import com.galmetra.android.midh.coursetest.CouseTestActivity;
import com.galmetra.android.midh.productdata.CourseTestSupport;
import com.galmetra.android.midh.productdata.ShadowTypingInputMethodManager;
import com.galmetra.android.midh.testcentrum.TestLookAnserActivity;
import com.galmetra.android.midh.util.DatabaseHelper;

public class LearnDataTest extends CourseTestSupport {

	/**
	 * Names of the courses s201, s202 and s203.
	 */
	static final String S201 = "销售沟通技巧", S202 = "医药法规基础", S203 = "时间管理";

	@Test
	public void theListShowsProgressScoreAndPassAndOpensTheAnswersTheQuizOrTheDownload() throws Exception {
		// Answers s201's quiz with B and A, which its row later shows as score 100 and 通过.
		quiz("s201", "B", "A");
		FirstPageActivity page = open(3);
		ListView list = page.itemLearn.getView().findViewById(R.id.learningdata_listvewid);
		// The rows list s203 first and s201 last.
		assertEquals(Arrays.asList(S203, S202, S201), names(list));
		for (String id : new String[] {"s201", "s202"}) {
			// Each course is marked downloaded into a folder named by its id without the s, then
			// studied; the pull makes the list read them again.
			downloaded(id, id.substring(1));
			studied(id);
		}
		pull(page, R.id.learningdata_listvewid);
		View row = item(list, S201);
		assertEquals("学习进度：100.00%", text(row, R.id.progress));
		assertEquals("测试得分：100", text(row, R.id.scores));
		assertEquals("通过", text(row, R.id.pass));
		assertEquals(View.VISIBLE, item(list, S202).findViewById(R.id.learningdata_item_testbutton).getVisibility());
		// a row scrolled out and bound again shows only its new course's state
		View again = list.getAdapter().getView(names(list).indexOf(S203), row, list);
		for (int id : new int[] {R.id.progress, R.id.scores, R.id.pass, R.id.learningdata_item_testbutton}) {
			assertEquals(View.GONE, again.findViewById(id).getVisibility());
		}
		// Bound again as the downloaded s202, the row hides its download button.
		again = list.getAdapter().getView(names(list).indexOf(S202), again, list);
		assertEquals(View.GONE, again.findViewById(R.id.learningdata_item_buttonid).getVisibility());

		// A passed course asks first and then opens its answers. The downloaded s202 opens the
		// quiz with tag 2. The undownloaded s203 is queued and opens the download manager.
		tap(list, S201);
		confirm();
		Intent answers = shadowOf(page).getNextStartedActivity();
		assertEquals(TestLookAnserActivity.class.getName(), answers.getComponent().getClassName());
		assertEquals("s201", answers.getStringExtra("examid"));
		tap(list, S202);
		confirm();
		Intent quiz = shadowOf(page).getNextStartedActivity();
		assertEquals(CouseTestActivity.class.getName(), quiz.getComponent().getClassName());
		assertEquals(2, quiz.getIntExtra("tag", 0));
		assertEquals("s202", quiz.getStringExtra("coursesid"));
		tap(list, S203);
		assertEquals("DOWNLOADING", stored("s203").getDownloadStatus());
		assertEquals(DownLoadManageActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(shadows = ShadowTypingInputMethodManager.class)
	public void aCourseFoundAgainFromTheHistoryOffersTheQuizUnderItsOwnName() throws Exception {
		FirstPageActivity page = open(3);
		downloaded("s202", "202");
		studied("s202");
		// The search screen keeps searched words as a history; the enter on empty text leaves that
		// list in place so its entry can be tapped.
		page.itemLearn.getView().findViewById(R.id.learningdata_serchid).performClick();
		LearnSearchActivity search = start(page, LearnSearchActivity.class).get();
		EditText edit = search.findViewById(R.id.product_edit);
		edit.setText("法规");
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ListView names = search.findViewById(R.id.listview);
		assertEquals(Collections.singletonList(S202), names(names));
		edit.setText("管理");
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		search.findViewById(R.id.clear_text).performClick();
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); // on no text: the history stays
		// Tapping the history entry runs that search again, and the found course opens the quiz
		// under its own title.
		tap(names, "法规");
		ListView found = search.findViewById(R.id.learn_listview);
		tap(found, S202);
		confirm();
		Intent quiz = shadowOf(search).getNextStartedActivity();
		assertEquals(CouseTestActivity.class.getName(), quiz.getComponent().getClassName());
		assertEquals(S202, quiz.getStringExtra("title"));
	}

	@Test
	public void studyRecordsFromTheServerAreKeptForACourseWithoutAMinimumTime() throws Exception {
		open(3);
		// minStudyTime is nulled for s203 before any record arrives, so the check covers a course
		// with no minimum.
		DatabaseHelper.getInstance(app()).getWritableDatabase().execSQL("update course set minStudyTime = null where courseId = 's203'");
		StudyRecord record = new StudyRecord();
		record.setCourseId("s203");
		record.setStudyTime(300);
		record.setLastModifyTime(new Date());
		// A record of 300 is uploaded and then downloaded back, and the first stored record must
		// keep 300.
		ServiceFactory.getService(StudyRecordService.class).synRecord(Arrays.asList(record));
		ServiceFactory.getService(StudyRecordService.class).downloadRecord();
		assertEquals(300, new StudyRecordDAOImpl(app()).queryAll().get(0).getStudyTime());
	}
}
