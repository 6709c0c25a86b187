/*
 * Exercises the forum's topic screens through the taps a user makes. The tests open the forum
 * index inside FirstPageActivity, then start the add, detail and answer screens from it. Results
 * are handed back with receiveResult, because the tests do not rely on Robolectric to deliver them
 * between activities. Pictures are PNGs generated with ImageIO and reach a screen either as a
 * gallery content Uri or as the file a camera intent names, with MediaProvider answering the
 * platform's media call. The forum controller is created on first use and kept for the test, so
 * one test can restart the same activity. Lists are filled by background loaders, so steps poll
 * with waitFor and idle the main looper where dialogs post their clicks.
 */
package com.galmetra.android.midh.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSON;
import com.galmetra.android.midh.Constants;
import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServerTestBase;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.DiscussService;
import com.galmetra.android.midh.bbs.view.BbsIndexView;
import com.galmetra.android.midh.bbs.view.BbsTopicAddActivity;
import com.galmetra.android.midh.bbs.view.BbsTopicAnswerActivity;
import com.galmetra.android.midh.bbs.view.BbsTopicDetailActivity;
import com.galmetra.android.midh.bbs.view.BbsTopicListActivity;
import com.galmetra.android.midh.model.Topic;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListViewAdapter;
import com.galmetra.android.midh.utils.OpenPage;

/** A topic's screens: new topic (with a picture), detail with votes and deletes, and replies. */
public class BbsTopicTest extends ServerTestBase {

	/**
	 * Null until index() first runs; afterwards every step works on the same forum activity.
	 */
	private ActivityController<FirstPageActivity> forum;

	@Before
	public void signInAndChooseTheForum() {
		signIn();
		FirstPageActivity.appIndex = 7;
		BbsIndexView.currentTab = 0;
	}

	/** The forum's index, opened on first use. */
	private BbsIndexView index() {
		if (forum == null) {
			forum = Robolectric.buildActivity(FirstPageActivity.class).setup();
		}
		return forum.get().itemBbs;
	}

	static PullDownListViewAdapter<?> adapter(ListView list) {
		// The list has header or footer views, so its adapter is a HeaderViewListAdapter; the
		// wrapped PullDownListViewAdapter holds itemList.
		return (PullDownListViewAdapter<?>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Shows an index tab, waits for the row that shows text (a topic's content, a module's name) and taps it. */
	private void tapIndexRow(int tab, final String text) throws Exception {
		// Array order follows viewList's tab order: recommended, modules, mine, replied.
		int[] tabs = { R.id.home_layout, R.id.plate_layout, R.id.my_topic_layout, R.id.my_topic_answer_layout };
		index().getView().findViewById(tabs[tab]).performClick();
		final ListView list = (ListView) index().viewList.get(tab).findViewById(R.id.bbs_pull_down_list_view);
		waitFor(() -> rowOf(adapter(list), text) >= 0);
		// The row appears only once the tab's background load has delivered it. The list's header
		// count is added because performItemClick positions include headers.
		list.performItemClick(null, list.getHeaderViewsCount() + rowOf(adapter(list), text), 0);
	}

	private static int rowOf(PullDownListViewAdapter<?> adapter, String text) {
		return BbsIndexTest.texts(adapter).indexOf(text);
	}

	/**
	 * which is one of DialogInterface's BUTTON_ constants, pressed on the latest alert dialog.
	 */
	private static void dialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
	}

	private static void waitForToast(final String text) throws Exception {
		// For answers that come back from a background request, so the toast cannot be read right
		// after the click.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The device's media provider, as far as a camera intent from an app for SDK 19 needs it: the
	 * platform has it scan the output file and hands the camera the Uri it answers (here the file's).
	 */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Whatever the method, answers with a file Uri made from arg, so the camera gets the
		 * output file's own Uri back.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static byte[] png(int width, int height) throws Exception {
		// An all-black image of the given size. Later checks read the decoded bitmap's width to
		// know this very image reached the view.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Submits and waits for the screen to close with the given toast. */
	private static void submitAndWait(Activity a, String toast) throws Exception {
		a.findViewById(R.id.topic_submit).performClick();
		// The answer comes from the server, so the test waits for the screen to finish; 200 is the
		// result code a successful post sets.
		waitFor(() -> a.isFinishing());
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(200, shadowOf(a).getResultCode());
	}

	@Test
	public void aNewTopicWithAGalleryPictureShowsInItsModuleAndItsDetailShowsThePicture() throws Exception {
		tapIndexRow(1, "学习心得");
		// Opening the module from the index makes the add screen start with that module chosen.
		BbsTopicListActivity module = follow(forum.get(), BbsTopicListActivity.class);
		module.findViewById(R.id.add_topic_btn).performClick();
		// Kept so the add screen's result can later be handed back to the module list.
		IntentForResult opened = shadowOf(module).getNextStartedActivityForResult();
		BbsTopicAddActivity add = follow(module, BbsTopicAddActivity.class);
		assertEquals("学习心得", text(add, R.id.topic_module_change));
		((EditText) add.findViewById(R.id.topic_title)).setText("错题本");
		((EditText) add.findViewById(R.id.topic_content)).setText("把做错的题记下来，考前再看一遍。");
		// The content typed is 16 characters and 484 remain, so the counter tracks the content
		// alone against a limit of 500.
		assertEquals("还可输入484字", text(add, R.id.topic_remain_num));

		add.findViewById(R.id.upload_img).performClick();
		dialogButton(DialogInterface.BUTTON_POSITIVE); // 相册
		IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
		// The gallery choice starts ACTION_GET_CONTENT for a result.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		final byte[] image = png(40, 30);
		// The resolver shadow serves the PNG bytes for this Uri, so the screen decodes them as if
		// they came from the gallery.
		shadowOf(add.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(image));
		shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		// Idling half a second lets work the screen posted to the main looper run before the
		// thumbnail is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(((ImageView) add.findViewById(R.id.upload_img)).getDrawable() instanceof BitmapDrawable);

		submitAndWait(add, "发帖成功");
		// Passing the add screen's result code makes the module list reload, after which it holds
		// two topics with the new one first.
		shadowOf(module).receiveResult(opened.intent, shadowOf(add).getResultCode(), null);
		final ListView list = (ListView) module.findViewById(R.id.topic_list);
		waitFor(() -> adapter(list).itemList.size() == 2);
		assertEquals("把做错的题记下来，考前再看一遍。", ((Topic) adapter(list).itemList.get(0)).getContent());

		// A position equal to the header count is the first topic row.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		BbsTopicDetailActivity detail = follow(module, BbsTopicDetailActivity.class);
		assertEquals("错题本", text(detail, R.id.topic_title));
		final ImageView topicImg = (ImageView) detail.findViewById(R.id.topic_img);
		// A width of 40 matches the uploaded image, so the detail shows the picture stored with
		// the topic.
		waitFor(() -> topicImg.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) topicImg.getDrawable()).getBitmap().getWidth() == 40);
	}

	@Test
	public void aNewTopicNeedsModuleTitleAndContentAndThenShowsUnderMyTopics() throws Exception {
		// Opened from the index rather than a module, so no module is chosen and submit checks
		// module, title and content in that order.
		index().getView().findViewById(R.id.add_topic_btn).performClick();
		BbsTopicAddActivity add = follow(forum.get(), BbsTopicAddActivity.class);
		assertEquals("请选择版块", text(add, R.id.topic_module_change));
		add.findViewById(R.id.topic_submit).performClick();
		assertEquals("请选择版块！", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.topic_module_change).performClick();
		// The module chooser is a popup window; its list holds parents and children in the order
		// the index's module tab shows.
		ListView modules = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.course_type_list);
		modules.performItemClick(null, 3, 0); // 学习园地, a parent: not a choice
		assertEquals("请选择版块", text(add, R.id.topic_module_change));
		// Position 5 is the last module in that order.
		modules.performItemClick(null, 5, 0);
		assertEquals("考试交流", text(add, R.id.topic_module_change));
		add.findViewById(R.id.topic_submit).performClick();
		assertEquals("话题标题不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.topic_title)).setText("模拟考试");
		add.findViewById(R.id.topic_submit).performClick();
		assertEquals("话题内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.topic_content)).setText("有没有人一起做模拟题？");

		Constants.SESSION_ID = "expired"; // the server refuses: the screen stays with its text
		add.findViewById(R.id.topic_submit).performClick();
		waitForToast("发帖失败");
		assertFalse(add.isFinishing());
		// Signing in again gives a valid session, and the same screen resubmits the text it kept.
		signIn();
		submitAndWait(add, "发帖成功");

		// so tab 2's list, loaded again, includes the new topic.
		forum.pause().stop().restart().start().resume(); // back on the forum: it is built again
		tapIndexRow(2, "有没有人一起做模拟题？");
		BbsTopicDetailActivity detail = follow(forum.get(), BbsTopicDetailActivity.class);
		assertEquals("考试交流", text(detail, R.id.module_title));
		assertEquals("模拟考试", text(detail, R.id.topic_title));
	}

	@Test
	public void leavingANewTopicWithUnsentTextAsksFirst() throws Exception {
		index().getView().findViewById(R.id.add_topic_btn).performClick();
		BbsTopicAddActivity add = follow(forum.get(), BbsTopicAddActivity.class);
		((EditText) add.findViewById(R.id.topic_content)).setText("还没写完");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The key goes straight to onKeyDown, and unsent content makes it ask before leaving.
		add.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("有内容尚未发布,确定退出?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		dialogButton(DialogInterface.BUTTON_NEGATIVE); // 取消
		assertFalse(add.isFinishing());
		add.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		dialogButton(DialogInterface.BUTTON_POSITIVE); // 确定
		assertTrue(add.isFinishing());
		// 400 marks leaving without posting, against 200 after a successful post.
		assertEquals(400, shadowOf(add).getResultCode());
	}

	@Test
	public void theDetailShowsTheTopicAndItsRepliesAndCountsOnlyTheVotesTheServerTakes() throws Exception {
		tapIndexRow(0, "和大家分享一下最近在社区医院推广心脑通胶囊的经验。"); // 李四's, agreed and replied to by zhangsan
		BbsTopicDetailActivity detail = follow(forum.get(), BbsTopicDetailActivity.class);
		assertEquals("心血管产品", text(detail, R.id.module_title));
		assertEquals("心脑通胶囊的推广经验", text(detail, R.id.topic_title));
		assertEquals("李四", text(detail, R.id.topic_detail_username));
		assertEquals("华南大区", text(detail, R.id.topic_detail_partition));
		assertEquals("和大家分享一下最近在社区医院推广心脑通胶囊的经验。", text(detail, R.id.topic_detail_content));
		assertEquals("回复（1）", text(detail, R.id.topic_detail_answer));
		// The signed-in user is not this topic's author, so the topic's delete stays invisible,
		// while the reply they wrote shows its own delete.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.topic_detail_delete).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.topic_img).getVisibility());
		final ListView list = (ListView) detail.findViewById(R.id.answerer_list);
		waitFor(() -> adapter(list).itemList.size() == 1);
		View reply = adapter(list).getView(0, null, list);
		assertEquals("很有帮助，谢谢分享！", text(reply, R.id.topic_answer_content));
		assertEquals("张三", text(reply, R.id.topic_answer_username));
		assertEquals(View.VISIBLE, reply.findViewById(R.id.topic_answer_delete).getVisibility());

		assertEquals("顶（1）", text(detail, R.id.topic_detail_support));
		// The seeded data already holds this user's agree vote, so the server refuses it and the
		// count stays at 1.
		detail.findViewById(R.id.topic_detail_support).performClick();
		assertEquals("顶失败！", ShadowToast.getTextOfLatestToast());
		assertEquals("顶（1）", text(detail, R.id.topic_detail_support));

		// The first oppose vote is accepted and raises the count; a second gets its own refusal
		// toast and leaves the count unchanged.
		detail.findViewById(R.id.topic_detail_tread).performClick();
		assertEquals("踩成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("踩（1）", text(detail, R.id.topic_detail_tread));
		detail.findViewById(R.id.topic_detail_tread).performClick();
		assertEquals("您已经踩过了，不能重复踩！", ShadowToast.getTextOfLatestToast());
		assertEquals("踩（1）", text(detail, R.id.topic_detail_tread));
	}

	@Test
	public void aReplyWithAPhotoShowsUnderTheTopicAndItsAuthorCanDeleteIt() throws Exception {
		tapIndexRow(0, "每天午休后学习二十分钟，一个月学完了全部产品资料。"); // zhangsan's own, with no replies
		BbsTopicDetailActivity detail = follow(forum.get(), BbsTopicDetailActivity.class);
		assertEquals("回复（0）", text(detail, R.id.topic_detail_answer));
		detail.findViewById(R.id.topic_detail_answer).performClick();
		// Kept so the answer screen's result can be handed back to the detail.
		IntentForResult opened = shadowOf(detail).getNextStartedActivityForResult();
		BbsTopicAnswerActivity answer = follow(detail, BbsTopicAnswerActivity.class);
		assertEquals("每天午休后学习二十分钟，一个月学完了全部产品资料。", text(answer, R.id.topic_title));
		answer.findViewById(R.id.topic_submit).performClick();
		// Empty content is refused with a toast before anything is sent.
		assertEquals("回答内容为空", ShadowToast.getTextOfLatestToast());

		((EditText) answer.findViewById(R.id.topic_content)).setText("坚持就是胜利");
		answer.findViewById(R.id.upload_img).performClick();
		// Registered before the camera choice, since building the camera intent asks the media
		// authority for the output file's Uri.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		dialogButton(DialogInterface.BUTTON_NEUTRAL); // 拍照
		IntentForResult camera = shadowOf(answer).getNextStartedActivityForResult();
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test acts as the camera: it writes the PNG to the file named by EXTRA_OUTPUT and
		// returns RESULT_OK with no data, leaving the screen to read the file.
		org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(output.getPath()), png(64, 48));
		shadowOf(answer).receiveResult(camera.intent, Activity.RESULT_OK, null);
		submitAndWait(answer, "回复成功");

		// Handing back the result makes the detail raise its reply count and reload the reply
		// list.
		shadowOf(detail).receiveResult(opened.intent, shadowOf(answer).getResultCode(), null);
		assertEquals("回复（1）", text(detail, R.id.topic_detail_answer));
		final ListView list = (ListView) detail.findViewById(R.id.answerer_list);
		waitFor(() -> adapter(list).itemList.size() == 1);
		View reply = adapter(list).getView(0, null, list);
		assertEquals("坚持就是胜利", text(reply, R.id.topic_answer_content));

		reply.findViewById(R.id.topic_answer_delete).performClick();
		// In this delete dialog the confirming action sits on the negative button.
		dialogButton(DialogInterface.BUTTON_NEGATIVE); // 确定
		waitForToast("删除成功！");
		// The deleted reply leaves the list, and the count drops back to 0.
		assertTrue(adapter(list).itemList.isEmpty());
		assertEquals("回复（0）", text(detail, R.id.topic_detail_answer));
	}

	@Test
	public void theAuthorDeletesATopicAndADeleteTheServerRefusesSaysSo() throws Exception {
		DiscussService service = ServiceFactory.getService(DiscussService.class);
		service.addTopic("m22", "第一个", "", "要删的帖子");
		// Two topics by the signed-in user in module m22; the second is removed on the server
		// while its detail is open, so its delete is refused.
		service.addTopic("m22", "第二个", "", "已被删的帖子");
		tapIndexRow(2, "第二个");
		BbsTopicDetailActivity detail = follow(forum.get(), BbsTopicDetailActivity.class);
		assertEquals("已被删的帖子", text(detail, R.id.topic_title));
		// The detail's intent carries the topic as JSON under INTENT_KEY; parsing it gives the id
		// to remove.
		Topic shown = JSON.parseObject(detail.getIntent().getStringExtra("INTENT_KEY"), Topic.class);
		service.removeTopic(shown.getTopicId()); // as from another device
		detail.findViewById(R.id.topic_detail_delete).performClick();
		dialogButton(DialogInterface.BUTTON_NEGATIVE); // 确定
		waitForToast("删除失败！");
		// A refused delete keeps the detail open.
		assertFalse(detail.isFinishing());

		// The same forum index is reused to open the first topic.
		tapIndexRow(2, "第一个");
		detail = follow(forum.get(), BbsTopicDetailActivity.class);
		assertEquals("要删的帖子", text(detail, R.id.topic_title));
		detail.findViewById(R.id.topic_detail_delete).performClick();
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		waitForToast("删除成功！");
		// A successful delete finishes the detail. The user's topic list on the server must no
		// longer hold its title.
		assertTrue(detail.isFinishing());
		for (Topic left : service.loadUserTopic(new OpenPage<Topic>(), "u1001").getRows()) {
			assertFalse(left.getTitle().equals("要删的帖子"));
		}
	}
}
