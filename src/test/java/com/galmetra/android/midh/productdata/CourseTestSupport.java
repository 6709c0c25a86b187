package com.galmetra.android.midh.productdata;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServerTestBase;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.ExamService;
import com.galmetra.android.midh.dao.impl.ProductDAOImpl;
import com.galmetra.android.midh.dao.impl.StudyRecordDAOImpl;
import com.galmetra.android.midh.model.Course;
import com.galmetra.android.midh.model.UserExamDetail;
import com.galmetra.android.midh.util.BaseView;

/** What the product, study and download tests share: a fresh server, store and download folder, signed in. */
public abstract class CourseTestSupport extends ServerTestBase {

	@Before
	public void freshServerAndStore() throws Exception {
		// one device: the same external storage for the whole run, as the DAO took it at its start
		File external = new File(ProductDAOImpl.BASE_PATH).getParentFile();
		ShadowEnvironment.setExternalStorageDirectory(external.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileUtils.deleteDirectory(new File(external, "midh"));
		startAfresh("course", "study_record", "user_exam", "user_exam_detail", "exam_question", "search_history");
	}

	/** Opens products (2) or study materials (3) as the home tile does; waits for the first sync. */
	protected static FirstPageActivity open(int appIndex) throws Exception {
		FirstPageActivity.appIndex = appIndex;
		FirstPageActivity page = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		View view = module(page).getView();
		waitFor(() -> view.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		return page;
	}

	protected static BaseView module(FirstPageActivity page) {
		return FirstPageActivity.appIndex == 2 ? page.itemProduct : page.itemLearn;
	}

	/** Pulls the page down and lets go; waits until the list has been rebuilt. */
	protected static void pull(FirstPageActivity page, int listId) throws Exception {
		View pull = module(page).getView().findViewById(R.id.main_pull_refresh_view);
		AdapterView<?> list = module(page).getView().findViewById(listId);
		Object before = list.getAdapter();
		pullDown(pull);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> list.getAdapter() != before);
	}

	/** The names the list or grid shows, in order. */
	protected static List<String> names(AdapterView<?> list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			names.add(item instanceof Course ? ((Course) item).getName() : String.valueOf(item));
		}
		return names;
	}

	protected static View item(AdapterView<?> list, String name) {
		int i = names(list).indexOf(name);
		return list.getAdapter().getView(i, null, list);
	}

	protected static void tap(AdapterView<?> list, String name) {
		int i = names(list).indexOf(name);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	protected static Course stored(String courseId) {
		return new ProductDAOImpl(app()).queryById(courseId);
	}

	protected static File folder(String file) {
		return new File(Environment.getExternalStorageDirectory(), "midh/" + file);
	}

	/** A course downloaded and unpacked before (its page stands in for the zip's). */
	protected static void downloaded(String courseId, String file) throws Exception {
		new ProductDAOImpl(app()).updateDownloadPercent(courseId, 100);
		FileUtils.writeStringToFile(new File(folder(file), file + ".html"), "<html>" + file + "</html>", "UTF-8");
	}

	/** An hour of study, more than any course asks for. */
	protected static void studied(String courseId) {
		new StudyRecordDAOImpl(app()).saveStudyRecord(courseId, 3600);
	}

	/** The user's course quiz, sent to the server with the given answers to its questions in order. */
	protected static void quiz(String courseId, String... answers) {
		List<UserExamDetail> sheet = new ArrayList<UserExamDetail>();
		for (int i = 0; i < answers.length; i++) {
			UserExamDetail detail = new UserExamDetail();
			detail.setExamId(courseId);
			detail.setExamQuestionId("c" + courseId.substring(1) + "-" + (i + 1));
			detail.setUserAnswer(answers[i]);
			sheet.add(detail);
		}
		ServiceFactory.getService(ExamService.class).submitCourseExam(sheet);
	}
}
