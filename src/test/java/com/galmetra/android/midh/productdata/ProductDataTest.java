/*
 * Robolectric tests of the product tile (appIndex 2) of FirstPageActivity, covering the course
 * grid and its badges, pull-to-refresh merging of server changes into the local store, the filter,
 * month and sort popups, search with its history, and the detail page that counts study time. Each
 * test starts from CourseTestSupport's fresh server, store and download folder. It sets up state
 * through quiz, downloaded, studied or direct edits to the server's courses, then opens or pulls
 * the page and checks grid names, badge drawables, stored rows and started intents. Several tests
 * call open(2) twice: the first open syncs the courses into the store, so later helpers such as
 * downloaded() find stored rows to update.
 */
package com.galmetra.android.midh.productdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.coursetest.CouseTestActivity;
import com.galmetra.android.midh.dao.impl.ExamDAOImpl;
import com.galmetra.android.midh.dao.impl.StudyRecordDAOImpl;
import com.galmetra.android.midh.learndata.DownLoadManageActivity;
import com.galmetra.android.midh.model.Course;
import com.galmetra.android.midh.model.UserExam;
import com.galmetra.android.midh.widget.WheelView;

public class ProductDataTest extends CourseTestSupport {

	/**
	 * The three course names the server fixture returns; grid and list assertions compare against
	 * these.
	 */
	private static final String P101 = "心脑通胶囊产品知识", P102 = "降压片临床应用", P103 = "消化系统产品概览";

	@Test
	public void theGridShowsAFinishedCoursesFailedQuizAndOffersTheRetake() throws Exception {
		// Two answers for p101's quiz, which this test expects to be graded as a failed quiz.
		quiz("p101", "B", "A,");
		FirstPageActivity page = open(2);
		GridView grid = page.itemProduct.getView().findViewById(R.id.gridview);
		// Default grid order with nothing filtered or sorted: p103 first, p101 last.
		assertEquals(Arrays.asList(P103, P102, P101), names(grid));
		ImageView cover = grid.getChildAt(0).findViewById(R.id.imageView1);
		// The cover starts as the produc_cover placeholder; waiting until another drawable
		// replaces it means the image load has finished before the grid is pulled.
		waitFor(() -> shadowOf(cover.getDrawable()).getCreatedFromResId() != R.drawable.produc_cover);
		downloaded("p101", "101");
		studied("p101");
		// Pulling rebuilds the adapter, so the cell fetched next reflects the download and study
		// time added after the first load.
		pull(page, R.id.gridview);
		View cell = item(grid, P101);
		// A finished course with a failed quiz shows the nopass drawable behind passImageview.
		assertEquals(R.drawable.nopass, shadowOf(cell.findViewById(R.id.passImageview).getBackground()).getCreatedFromResId());
		tap(grid, P101);
		// Tapping opens a dialog offering the retake, and confirm() accepts it; only then is the
		// quiz activity started.
		confirm();
		Intent quiz = shadowOf(page).getNextStartedActivity();
		assertEquals(CouseTestActivity.class.getName(), quiz.getComponent().getClassName());
		// tag 3 is the value the quiz activity is started with for this retake; the test also
		// expects the course id and the title as extras.
		assertEquals(3, quiz.getIntExtra("tag", 0));
		assertEquals("p101", quiz.getStringExtra("coursesid"));
		assertEquals(P101, quiz.getStringExtra("title"));
	}

	@Test
	public void aCellScrolledOnToAnotherCourseShowsAndOpensThatCourse() throws Exception {
		quiz("p101", "B", "A,");
		FirstPageActivity page = open(2);
		downloaded("p101", "101");
		downloaded("p102", "102");
		studied("p101");
		pull(page, R.id.gridview);
		GridView grid = page.itemProduct.getView().findViewById(R.id.gridview);
		View cell = item(grid, P101); // a failed quiz: its mark and the retake badge
		// Binds p102 into the view that p101 was just drawn in, as a scrolling grid reuses cells.
		// The adapter must clear the failed-quiz mark instead of leaving p101's state behind.
		grid.getAdapter().getView(names(grid).indexOf(P102), cell, grid); // downloaded, not read: neither
		assertEquals(View.GONE, cell.findViewById(R.id.passImageview).getVisibility());
		int p103 = names(grid).indexOf(P103);
		// Reusing the same cell again for p103, which has no download, must turn the download
		// badge on.
		grid.getAdapter().getView(p103, cell, grid); // not downloaded: the download badge
		assertEquals(View.VISIBLE, cell.findViewById(R.id.imageView2).getVisibility());
		// A click on a course that is not downloaded opens the download manager, not the course
		// itself.
		grid.performItemClick(cell, p103, p103);
		assertEquals(DownLoadManageActivity.class.getName(),
				shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pullingMergesTheServersAddsUpdatesAndDeletes() throws Exception {
		// A quiz row for p101, which the merge must delete once p101's file changes.
		quiz("p101", "B", "A,B,");
		FirstPageActivity page = open(2);
		// All three are marked downloaded with folders named by the id without its first letter,
		// so that the folder deletions checked below are real.
		for (String id : new String[] {"p101", "p102", "p103"}) {
			downloaded(id, id.substring(1));
		}
		JSONObject p101 = server.courseOf("p101");
		// A new file name for p101: after the pull its download must be reset.
		p101.put("file", "101b");
		server.putCourse(p101);
		JSONObject p102 = server.courseOf("p102");
		p102.put("name", "降压片临床应用（新版）");
		server.putCourse(p102);
		server.updateCourse("p102");
		// p104 is copied from p103's JSON, so it keeps p103's other fields but gets its own id,
		// file and name.
		JSONObject p104 = server.courseOf("p103");
		p104.put("courseId", "p104");
		p104.put("file", "104");
		p104.put("name", "新品上市");
		server.removeCourse("p103");
		server.putCourse(p104);
		pull(page, R.id.gridview);

		assertEquals("UPDATE", stored("p101").getDownloadStatus());
		// The reset sets the percent back to 0, and the old folder and quiz record are removed
		// with it.
		assertEquals(0f, stored("p101").getPercent(), 0f);
		assertFalse(folder("101").exists());
		for (UserExam exam : new ExamDAOImpl(app()).queryAllUserExam()) {
			assertFalse(exam.getExamId().equals("p101"));
		}
		assertEquals("降压片临床应用（新版）", stored("p102").getName());
		// A name-only change keeps p102's COMPLETE download status.
		assertEquals("COMPLETE", stored("p102").getDownloadStatus());
		// A course removed on the server loses both its stored row and its folder.
		assertNull(stored("p103"));
		assertFalse(folder("103").exists());
		assertEquals("NOT_START", stored("p104").getDownloadStatus());
		// The merged grid: the added course first, the renamed one keeping its place, and the
		// removed p103 gone.
		assertEquals(Arrays.asList("新品上市", "降压片临床应用（新版）", P101),
				names((GridView) page.itemProduct.getView().findViewById(R.id.gridview)));
	}

	@Test
	public void withoutTheServerTheGridShowsWhatIsStored() throws Exception {
		open(2);
		// With the server down, the second open can only show the three courses the first open
		// stored.
		serverDown();
		FirstPageActivity page = open(2);
		assertEquals(3, names((GridView) page.itemProduct.getView().findViewById(R.id.gridview)).size());
	}

	@Test
	public void filtersBySeriesDownloadedAndMonthAndSortsByNewestAndSyncMeanwhile() throws Exception {
		open(2);
		downloaded("p102", "102");
		FirstPageActivity page = open(2);
		View view = page.itemProduct.getView();
		GridView grid = view.findViewById(R.id.gridview);
		view.findViewById(R.id.productdata_filterid).performClick();
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		TextView first = popup.findViewById(R.id.series_p);
		(first.getText().toString().equals("消化系列") ? first : popup.findViewById(R.id.series_s)).performClick();
		assertEquals(Collections.singletonList(P103), names(grid));
		// The sleep lets the sync started by the series tap finish before p104 is added on the
		// server, so the next filter tap is the one whose sync must fetch it.
		Thread.sleep(1000); // the sync that the tap started is done; then the server gets a new product
		// p104 copies p101's JSON, name included, so from here on P101 can appear twice in the
		// grid.
		JSONObject p104 = server.courseOf("p101");
		p104.put("courseId", "p104");
		server.putCourse(p104);
		popup.findViewById(R.id.hava_down).performClick();
		// The download filter tap syncs in the background; the wait ends once p104 is stored.
		waitFor(() -> stored("p104") != null);
		// The test expects the prompt view to be visible once that sync has stored a course the
		// grid had not shown.
		assertEquals(View.VISIBLE, view.findViewById(R.id.prompt).getVisibility());
		popup.findViewById(R.id.all).performClick();
		// The filters combine: series now all, download filter still downloaded, which leaves only
		// p102.
		assertEquals(Collections.singletonList(P102), names(grid));
		popup.findViewById(R.id.not_down).performClick();
		// Not downloaded: p103, p101 and its same-named copy p104.
		assertEquals(Arrays.asList(P103, P101, P101), names(grid));
		popup.findViewById(R.id.all_down).performClick();

		Course p103 = stored("p103");
		popup.findViewById(R.id.auto_years).performClick();
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(p103.getPublishYear() - 2000);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(p103.getPublishMonth());
		confirm();
		// Picking p103's own month keeps p103 and leaves p101 out of the grid.
		assertTrue(names(grid).contains(P103));
		assertFalse(names(grid).contains(P101));
		popup.findViewById(R.id.auto_years).performClick(); // December of the year before: all are later
		picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(stored("p101").getPublishYear() - 2001);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(11);
		confirm();
		// Four rows, p104 included, because every course is dated after the picked month.
		assertEquals(4, names(grid).size());
		// all_years clears the month filter, and the count stays at four.
		popup.findViewById(R.id.all_years).performClick();
		assertEquals(4, names(grid).size());

		view.findViewById(R.id.prduct_sortid).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.learningdata_sort_popu_newsid).performClick();
		// Sorting by newest puts p103 first; p101 and its copy p104 come last.
		assertEquals(Arrays.asList(P103, P102, P101, P101), names(grid));
	}

	/**
	 * The input method shadow reports itself active, as while the user types into the search
	 * field.
	 */
	@Test
	@Config(shadows = ShadowTypingInputMethodManager.class)
	public void searchFindsByNameAndKeepsReusesAndRemovesTheHistory() throws Exception {
		FirstPageActivity page = open(2);
		// p102 is marked UPDATE so that tapping it in the results later starts a fresh download.
		new com.galmetra.android.midh.dao.impl.ProductDAOImpl(app()).updateDownloadStatus("p102",
				com.galmetra.android.midh.dao.DownloadStatus.UPDATE);
		page.itemProduct.getView().findViewById(R.id.learningdata_serchid).performClick();
		// start() follows the intent the search tap started and builds the search activity.
		ProductSearchActivity search = start(page, ProductSearchActivity.class).get();
		ListView list = search.findViewById(R.id.listview);
		GridView grid = search.findViewById(R.id.gridview);
		EditText edit = search.findViewById(R.id.product_edit);
		edit.setText("降压");
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Enter in the field searches by name: only p102's name contains 降压.
		assertEquals(Collections.singletonList(P102), names(list));
		tap(list, P102);
		// Tapping a suggestion in the list puts that course into the result grid.
		assertEquals(Collections.singletonList(P102), names(grid));

		search.findViewById(R.id.clear_text).performClick();
		// With the text cleared, the list shows the search history, which now holds the earlier
		// query.
		assertEquals(Collections.singletonList("降压"), names(list));
		tap(list, "降压");
		// Tapping a history entry runs that query again.
		assertEquals(Collections.singletonList(P102), names(grid));
		search.findViewById(R.id.clear_text).performClick();
		list.getOnItemLongClickListener().onItemLongClick(list, item(list, "降压"), 0, 0);
		// Long-pressing the only history entry removes it, and the empty history list is hidden.
		assertEquals(View.GONE, list.getVisibility());
		edit.setText("产品"); // the search button, while the grid still shows 降压片
		search.findViewById(R.id.search_text).performClick();
		// The search button also searches, and it lists only the names containing 产品.
		assertEquals(Arrays.asList(P103, P101), names(list));

		// a course whose file has changed is downloaded again
		tap(grid, P102);
		// Tapping a course whose status is UPDATE sets it to DOWNLOADING and opens the download
		// manager with tag 2.
		assertEquals("DOWNLOADING", stored("p102").getDownloadStatus());
		Intent manager = shadowOf(search).getNextStartedActivity();
		assertEquals(DownLoadManageActivity.class.getName(), manager.getComponent().getClassName());
		assertEquals(2, manager.getIntExtra("tag", 0));
		search.findViewById(R.id.clear_text).performClick();
		// Enter with no text starts no search, so the history stays visible.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)); // on no text: the history stays
		tap(list, "产品");
		// Tapping 产品 from the history fills the grid with that query's results.
		assertEquals(Arrays.asList(P103, P101), names(grid));
	}

	@Test
	public void aDownloadedProductShowsItsPageSavesAndSendsTheStudyTimeAndAsks() throws Exception {
		open(2);
		downloaded("p101", "101");
		FirstPageActivity page = open(2);
		tap((GridView) page.itemProduct.getView().findViewById(R.id.gridview), P101);
		ActivityController<ProductDetailActivity> detail = start(page, ProductDetailActivity.class);
		// The WebView is added at run time as the first child of webViewParent.
		WebView web = (WebView) ((LinearLayout) detail.get().findViewById(R.id.webViewParent)).getChildAt(0);
		File html = new File(Environment.getExternalStorageDirectory(), "midh/101/101.html");
		assertEquals("file://" + html.getPath(), shadowOf(web).getLastLoadedUrl());
		assertTrue(html.exists());

		// Waiting just over a second makes the reading time reach one whole second.
		Thread.sleep(1100);
		detail.get().findViewById(R.id.ask).performClick();
		Intent ask = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(FirstPageActivity.class.getName(), ask.getComponent().getClassName());
		// Ask reopens FirstPageActivity on tile 4 and passes the course name and the PRODUCT type
		// as extras.
		assertEquals(4, FirstPageActivity.appIndex);
		assertEquals(P101, ask.getStringExtra("CATEGORYNAME"));
		assertEquals("PRODUCT", ask.getStringExtra("TYPE"));
		// Closing the detail page saves the study time. The stored total of 1 shows it is written
		// once, although pause, stop and destroy are all run.
		detail.pause().stop().destroy();
		assertEquals(1, new StudyRecordDAOImpl(app()).queryAll().get(0).getStudyTime()); // a second of reading, counted once
		// The study time is then sent to the server for the signed-in user.
		waitFor(() -> server.studyTimeOf("u1001", "p101") == 1);
	}
}
