/*
 * Drives the course download manager. queue taps a course not yet downloaded in the study list,
 * optionally points its stored file address at a local HttpServer, and opens
 * DownLoadManageActivity; its list pages run as child activities read back through page. press
 * taps the first row's button and captures the service intent it sends, which the tests hand to a
 * DownLoad_MyService built by Robolectric. stored, folder and server from the base class then
 * check the database status, the unpacked files and the server's download count. The manager field
 * is set by queue or by a test directly, and page needs it set first.
 */
package com.galmetra.android.midh.learndata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import com.galmetra.android.midh.Constants;
import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.dao.impl.ProductDAOImpl;
import com.galmetra.android.midh.productdata.CourseTestSupport;
import com.galmetra.android.midh.util.DatabaseHelper;

public class DownloadTest extends CourseTestSupport {

	/** From the study list: a course not yet downloaded is queued and the manager opens on 下载中. */
	private DownLoadingActivity queue(String name) throws Exception {
		return queue(name, null);
	}

	/** The same, with the file fetched from another address. */
	private DownLoadingActivity queue(String name, String url) throws Exception {
		// Module 3 is the study list.
		FirstPageActivity page = open(3);
		tap((ListView) page.itemLearn.getView().findViewById(R.id.learningdata_listvewid), name);
		// The course is tapped first so it is queued; its fileName is then overwritten so the
		// service fetches from the given address.
		if (url != null) {
			DatabaseHelper.getInstance(app()).getWritableDatabase().execSQL("update course set fileName = ? where name = ?",
					new Object[] {url, name});
		}
		// Picks up the manager that the tap started.
		manager = start(page, DownLoadManageActivity.class);
		return page(DownLoadingActivity.class);
	}

	/**
	 * Assigned by queue or by a test; page reads the manager's child activities, so it must be
	 * assigned first.
	 */
	private ActivityController<DownLoadManageActivity> manager;

	/** One of the manager's pages: the list that runs in its group. */
	private <T extends Activity> T page(Class<T> list) {
		// The child is looked up in the manager's LocalActivityManager under its class name as its
		// id.
		return list.cast(manager.get().getLocalActivityManager().getActivity(list.getName()));
	}

	private static View row(DownLoadingActivity screen) {
		ListView rows = screen.findViewById(R.id.learningdata_download_listvewid);
		// Builds the first row fresh from the adapter rather than the laid-out child; returns null
		// when the list is empty, as after a download completes.
		return rows.getAdapter().getCount() == 0 ? null : rows.getAdapter().getView(0, null, rows);
	}

	/** Taps the row's button; returns the intent it sent to the download service, if any. */
	private static Intent press(DownLoadingActivity screen) {
		// Cleared first so the intent returned is the one this tap sent; null when the tap started
		// no service.
		shadowOf(app()).clearStartedServices();
		row(screen).findViewById(R.id.learningdata_downloadingitem_buttonid).performClick();
		return shadowOf(app()).getNextStartedService();
	}

	private static String state(DownLoadingActivity screen) {
		return text(row(screen), R.id.learningdata_downloadingitem_downprograss_textid);
	}

	@Test
	public void aQueuedCourseDownloadsUnpacksAndMovesToDownloaded() throws Exception {
		DownLoadingActivity downloading = queue(LearnDataTest.S203);
		assertEquals("下    载", state(downloading));
		// startCommand begins the download the tap asked for; the test goes on while it runs and
		// waits for it below.
		Robolectric.buildService(DownLoad_MyService.class, press(downloading)).create().startCommand(0, 1);
		// the user turns to 已下载 while it runs; the downloading list goes on behind it
		View tabs = manager.get().findViewById(android.R.id.content);
		TextView downloadedTab = tabs.findViewById(R.id.learningdata_downloadmanage_donwloadedtextid);
		downloadedTab.performClick();
		// Tapping the tab moves the pager to page 1 and turns the tab red.
		assertEquals(1, ((ViewPager) tabs.findViewById(R.id.learningdata_download_viewpagerid)).getCurrentItem());
		assertEquals(Color.RED, downloadedTab.getCurrentTextColor());
		// On COMPLETE the zip has been unpacked into folder 203 and deleted, and the row has left
		// the downloading list.
		waitFor(() -> "COMPLETE".equals(stored("s203").getDownloadStatus()));
		assertTrue(new File(folder("203"), "203.html").exists());
		assertFalse(new File(folder("203").getParentFile(), "203.zip").exists());
		assertNull(row(downloading));
		// The server must record exactly one download of s203.
		waitFor(() -> server.courseOf("s203").getIntValue("downloadCount") == 1);
		assertEquals("下载中(0)", text(tabs, R.id.learningdata_downloadmanage_donwloadingtextid));
		assertEquals("已下载(1)", downloadedTab.getText().toString());

		DownLoadedActivity downloaded = page(DownLoadedActivity.class);
		ListView rows = downloaded.findViewById(R.id.learningdata_downloaded_listvewid);
		assertEquals(View.VISIBLE, rows.getVisibility());
		// Tapping a downloaded row's image opens its detail, whose WebView loads the unpacked html
		// through a file URL.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.learningdata_downloadeditem_imgid).performClick();
		LearnDetailActivity detail = start(downloaded, LearnDetailActivity.class).get();
		WebView web = (WebView) ((LinearLayout) detail.findViewById(R.id.webViewParent)).getChildAt(0);
		assertEquals("file://" + new File(folder("203"), "203.html").getPath(), shadowOf(web).getLastLoadedUrl());
		manager.pause().stop().destroy(); // the user leaves the manager: its lists stop listening
		// The check is by action: no receiver may match an intent with action prograss.
		assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent("prograss")));
	}

	@Test
	public void aZipWithFoldersAndChineseNamesIsUnpackedWhole() throws Exception {
		// The entries include a folder entry ending in / and Chinese names. Each file's content is
		// its own name in UTF-8, so reading a file back proves it was unpacked under the right
		// path.
		String[] names = {"203.html", "图片/", "图片/第一章.html", "图片/第二章.html"};
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (String name : names) {
				out.putNextEntry(new ZipEntry(name));
				// Folder entries carry no bytes.
				out.write(name.endsWith("/") ? new byte[0] : name.getBytes(StandardCharsets.UTF_8));
			}
		}
		SlowFileServer files = new SlowFileServer(zip.toByteArray());
		// Released at once so no request waits on go: the body goes out, the exchange closes, and
		// any range is sent to its end.
		files.go.countDown();
		try {
			DownLoadingActivity downloading = queue(LearnDataTest.S203,
					"http://127.0.0.1:" + files.http.getAddress().getPort() + "/part/courseinfo/203.zip");
			Robolectric.buildService(DownLoad_MyService.class, press(downloading)).create().startCommand(0, 1);
			waitFor(() -> "COMPLETE".equals(stored("s203").getDownloadStatus()));
			// Only the two nested files are compared, since the folder entry has no content.
			for (String name : new String[] {names[2], names[3]}) {
				assertEquals(name, FileUtils.readFileToString(new File(folder("203"), name), StandardCharsets.UTF_8));
			}
			assertFalse(new File(folder("203").getParentFile(), "203.zip").exists());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			files.http.stop(0);
		}
	}

	@Test
	public void aPausedDownloadGoesOnFromWhereItStopped() throws Exception {
		// The real zip is fetched from the host first so the slow server serves the same bytes.
		SlowFileServer slow = new SlowFileServer(IOUtils.toByteArray(new URL(Constants.HOST + "/fileserver/part/courseinfo/203.zip")));
		try {
			DownLoadingActivity downloading = queue(LearnDataTest.S203,
					"http://127.0.0.1:" + slow.http.getAddress().getPort() + "/part/courseinfo/203.zip");
			ServiceController<DownLoad_MyService> service = Robolectric.buildService(DownLoad_MyService.class, press(downloading)).create();
			service.startCommand(0, 1);
			// go is still held, so the server keeps the response open after its first bytes, and
			// the download cannot finish before it is paused.
			waitFor(() -> state(downloading).equals("下载中"));
			// A second press on the row pauses; its intent reaches the same service as start id 2.
			service.withIntent(press(downloading)).startCommand(0, 2);
			assertEquals("已暂停", state(downloading));
			float paused = stored("s203").getPercent();
			// A percent strictly between 0 and 100 shows that part of the file arrived and was
			// recorded.
			assertTrue(paused > 0 && paused < 100);
			slow.go.countDown();
			Thread.sleep(1500); // longer than the rest of the file would take
			// Once released, the paused download must not go on by itself: the status stays
			// DOWNLOADING and never becomes COMPLETE.
			assertEquals("DOWNLOADING", stored("s203").getDownloadStatus());

			// A third press resumes it. The unpacked html must contain the course name, which
			// shows the parts joined into a readable zip.
			service.withIntent(press(downloading)).startCommand(0, 3);
			waitFor(() -> "COMPLETE".equals(stored("s203").getDownloadStatus()));
			assertTrue(FileUtils.readFileToString(new File(folder("203"), "203.html"), StandardCharsets.UTF_8).contains(LearnDataTest.S203));
		} finally {
			slow.http.stop(0);
		}
	}

	@Test
	public void noNetworkAFileThereAlreadyAndAFailingDownloadAreToldToTheUser() throws Exception {
		DownLoadingActivity downloading = queue(LearnDataTest.S203);
		network(false);
		// Offline, the tap sends no service intent and shows the network toast.
		assertNull(press(downloading));
		assertEquals("网络出现故障，请稍后再试", ShadowToast.getTextOfLatestToast());
		network(true);
		// An existing folder 203 counts as already downloaded, so no service is started; the
		// folder is removed again for the next step.
		assertTrue(folder("203").mkdirs());
		assertNull(press(downloading));
		assertEquals("文件已存在，不用下载啦", ShadowToast.getTextOfLatestToast());
		assertTrue(folder("203").delete());

		// With the course gone from the server, the download fails with the error toast and the
		// status stays DOWNLOADING.
		server.removeCourse("s203");
		Robolectric.buildService(DownLoad_MyService.class, press(downloading)).create().startCommand(0, 1);
		waitFor(() -> "下载出现异常,请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("DOWNLOADING", stored("s203").getDownloadStatus());
	}

	@Test
	public void deletingDownloadsPutsTheCoursesBackAndRemovesTheirFiles() throws Exception {
		FirstPageActivity page = open(3);
		// Two courses are marked downloaded and s203 is set to 40%, which gives the tab counts 1
		// and 2.
		downloaded("s201", "201");
		downloaded("s202", "202");
		new ProductDAOImpl(app()).updateDownloadPercent("s203", 40);
		// The download button opens the manager directly, so manager is assigned here rather than
		// by queue.
		page.itemLearn.getView().findViewById(R.id.download).performClick();
		manager = start(page, DownLoadManageActivity.class);
		View tabs = manager.get().findViewById(android.R.id.content);
		assertEquals("下载中(1)", text(tabs, R.id.learningdata_downloadmanage_donwloadingtextid));
		assertEquals("已下载(2)", text(tabs, R.id.learningdata_downloadmanage_donwloadedtextid));

		tabs.findViewById(R.id.learningdata_downloadmanage_donwloadedtextid).performClick();
		// On the 已下载 tab, the search-id button opens the delete screen for downloaded courses.
		tabs.findViewById(R.id.learningdata_serchid).performClick();
		ActivityController<DownLoadedDeleteActivity> deleted = start(manager.get(), DownLoadedDeleteActivity.class);
		View screen = deleted.get().findViewById(android.R.id.content);
		ListView rows = screen.findViewById(R.id.learningdata_download_listvewid);
		// Select-all marks both (删除(2)) and a second press clears them; then the first row's
		// button marks just that row (删除(1)).
		screen.findViewById(R.id.learningdata_downloadingdelete_allselectbuttonid).performClick();
		assertEquals("删除(2)", text(screen, R.id.learningdata_downloadingdelete_deletebuttonid));
		screen.findViewById(R.id.learningdata_downloadingdelete_allselectbuttonid).performClick();
		rows.getChildAt(0).findViewById(R.id.learningdata_downloadingitem_buttonid).performClick();
		assertEquals("删除(1)", text(screen, R.id.learningdata_downloadingdelete_deletebuttonid));
		screen.findViewById(R.id.learningdata_downloadingdelete_deletebuttonid).performClick();
		// Idling the main looper completes the deletion: s202 returns to NOT_START and its folder
		// is removed, while 201's folder stays.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("已下载(1)", text(screen, R.id.learningdata_downloadmanage_donwloadedtextid));
		assertEquals("NOT_START", stored("s202").getDownloadStatus());
		assertFalse(folder("202").exists());
		assertTrue(folder("201").exists());
		deleted.pause().stop().destroy();
		// Pausing and resuming the manager rebuilds its downloaded page, which then lists one
		// course.
		manager.pause().resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView downloaded = page(DownLoadedActivity.class).findViewById(R.id.learningdata_downloaded_listvewid);
		assertEquals(1, downloaded.getAdapter().getCount()); // the page is built again

		tabs.findViewById(R.id.learningdata_downloadmanage_donwloadingtextid).performClick();
		tabs.findViewById(R.id.learningdata_serchid).performClick();
		// The delete screen was started for a result; its intent is kept so the result can be
		// delivered later.
		Intent opened = shadowOf(manager.get()).peekNextStartedActivityForResult().intent;
		View queued = start(manager.get(), DownLoadingDeleteActivity.class).get().findViewById(android.R.id.content);
		queued.findViewById(R.id.learningdata_downloadingdelete_allselectbuttonid).performClick();
		queued.findViewById(R.id.learningdata_downloadingdelete_deletebuttonid).performClick();
		// Deleting the queued course zeroes the delete screen's own count and puts s203 back to
		// NOT_START.
		assertEquals("下载中(0)", text(queued, R.id.learningdata_downloadmanage_donwloadingtextid));
		assertEquals("NOT_START", stored("s203").getDownloadStatus());
		manager.pause();
		// A canceled result is delivered while the manager is paused. On resume, the tabs are
		// recounted and the downloading page is rebuilt empty, showing its no-download layout.
		shadowOf(manager.get()).receiveResult(opened, Activity.RESULT_CANCELED, null);
		manager.resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("下载中(0)", text(tabs, R.id.learningdata_downloadmanage_donwloadingtextid));
		assertEquals("已下载(1)", text(tabs, R.id.learningdata_downloadmanage_donwloadedtextid));
		DownLoadingActivity emptied = page(DownLoadingActivity.class); // built again
		assertEquals(View.GONE, emptied.findViewById(R.id.learningdata_download_listvewid).getVisibility());
		assertEquals(View.VISIBLE, emptied.findViewById(R.id.learningdata_nodownloadlayoutid).getVisibility());
	}

	/** Serves one file by parts: the first half of a part at once, the rest a byte at a time once go is released. */
	private static class SlowFileServer {
		final HttpServer http;
		final CountDownLatch go = new CountDownLatch(1);

		SlowFileServer(byte[] body) throws Exception {
			// Port 0 on the loopback address lets the system choose a free port.
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			// A cached pool serves a new request while an earlier one is still blocked on go, as
			// happens when a paused download resumes.
			http.setExecutor(Executors.newCachedThreadPool());
			http.createContext("/", ex -> {
				String range = ex.getRequestHeaders().getFirst("Range");
				// A Range value is split as from-to after substring(6) drops its six-character
				// unit prefix; without one, the whole body is the part.
				String[] fromTo = range == null ? new String[] {"0", String.valueOf(body.length - 1)} : range.substring(6).split("-");
				// half is the part's midpoint: for bytes 0-9 it is 5, so bytes 0-4 go at once and
				// 5-9 only after go.
				int from = Integer.parseInt(fromTo[0]), to = Integer.parseInt(fromTo[1]), half = (from + to + 1) / 2;
				// The declared length is the part's full size, with status 200 for the whole file
				// or 206 for a range.
				ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
				try (OutputStream out = ex.getResponseBody()) {
					// Without Range the whole body is written here; with it, only the first half.
					out.write(body, from, (range == null ? to + 1 : half) - from);
					out.flush();
					// Waits for the test to release go; a writer whose downloader has gone fails
					// on the next write, and the error is swallowed below.
					go.await();
					for (int i = half; range != null && i <= to; i++) {
						out.write(body[i]);
						out.flush();
						// 10 ms per byte keeps the rest slow enough to pause in the middle.
						Thread.sleep(10);
					}
				} catch (Exception e) {
					// the downloader has gone (paused)
				}
				ex.close();
			});
			http.start();
		}
	}
}
