/*
 * Drives the settings screen under Robolectric against the server the tests point at. Each test
 * logs in through the login screen and opens settings from the home screen's left menu. It then
 * checks one of three flows: the shown user and the quit confirmation, the password change
 * including a wrong old password, or the update check in its three outcomes. Row taps clear the
 * dialog and toast shadows first, so the polling helpers see only what that tap produced.
 * FirstPageActivity.appIndex is static state the app reads to choose which view to build, and the
 * tests set and assert it directly.
 */
package com.galmetra.android.midh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.galmetra.android.midh.seting.ModifyPasswordActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;

/** Settings (appIndex 8): the user, changing the password, the update check, quitting. */
public class SettingsTest extends ServerTestBase {

	/** Logs in on the login screen and opens Settings from the home screen's left menu. */
	private static FirstPageActivity settingsOf(String name, String password) throws Exception {
		// Two hops: login starts the home screen, and the eighth left-menu entry starts
		// FirstPageActivity again. That second instance reads appIndex to build the settings view,
		// which the assertion pins to 8.
		FirstPageActivity home = follow(MainActivityTest.logIn(name, password), FirstPageActivity.class);
		click(home, R.id.leftmenu_item08Layout);
		FirstPageActivity settings = follow(home, FirstPageActivity.class);
		assertEquals(8, FirstPageActivity.appIndex);
		return settings;
	}

	/**
	 * The settings rows; the first test expects exactly two, with password change at position 0
	 * and the update check at position 1.
	 */
	private static ListView rows(FirstPageActivity settings) {
		return (ListView) settings.findViewById(R.id.set_listid);
	}

	/**
	 * Resetting both shadows before the tap keeps a dialog or toast from an earlier step from
	 * satisfying the next wait. The row is passed as both position and id.
	 */
	private static void tapRow(FirstPageActivity settings, int row) {
		ShadowDialog.reset();
		ShadowToast.reset();
		rows(settings).performItemClick(null, row, row);
	}

	/** The message of the latest dialog that has one (the progress dialog has none). */
	private static String message() throws Exception {
		// Polls because the answer arrives from a request off the main thread. A latest dialog
		// whose message is empty does not count, so the wait runs past the progress dialog to the
		// answer.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !android.text.TextUtils.isEmpty(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void settingsShowTheUserAndQuitUnregistersPushAndClosesEverything() throws Exception {
		FirstPageActivity settings = settingsOf("zhangsan", "123456");
		assertEquals("姓名: zhangsan", text(settings, R.id.set_name_textid));
		ImageView avatar = (ImageView) settings.findViewById(R.id.set_imgid);
		// Requiring a bitmap 64 pixels wide means the wait passes only once the downloaded picture
		// has been decoded and set on the view.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 64); // the server's picture
		assertEquals(2, rows(settings).getAdapter().getCount());

		settings.findViewById(R.id.set_quitbuttonid).performClick();
		assertEquals("是否确认退出?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(exits(() -> confirm()));
		assertTrue(settings.isFinishing());
		// The latest broadcast carrying the push library's feedback action is taken. Quitting must
		// have sent one whose type is unregister.
		Intent last = shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> XGPushBaseReceiver.ACTION_FEEDBACK.equals(i.getAction())).reduce((a, b) -> b).get();
		assertEquals("unregister", last.getStringExtra("type"));
	}

	@Test
	public void theFirstRowChangesThePasswordWhenTheOldOneIsRight() throws Exception {
		FirstPageActivity settings = settingsOf("lisi", "654321");
		tapRow(settings, 0);
		// Row 0 only records an intent for ModifyPasswordActivity, so the test builds that screen
		// itself from the captured intent.
		Intent toModify = shadowOf(settings).getNextStartedActivity();
		ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, toModify).setup().get();
		((EditText) modify.findViewById(R.id.old_paswrd)).setText("111111");
		((EditText) modify.findViewById(R.id.input_psw)).setText("lisi2024");
		((EditText) modify.findViewById(R.id.confirm_psw)).setText("lisi2024");
		modify.findViewById(R.id.confirm_button).performClick();
		// The old-password check needs a server answer, so the toast is awaited. The screen stays
		// open and keeps the new-password fields for the retry.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());

		((EditText) modify.findViewById(R.id.old_paswrd)).setText("654321");
		// Only the old password changes; the two new-password fields still match from the first
		// attempt.
		modify.findViewById(R.id.confirm_button).performClick();
		waitFor(() -> modify.isFinishing());
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		// Finishing the modify screen leaves appIndex at 8, so the user comes back to settings.
		assertEquals(8, FirstPageActivity.appIndex);
		// A fresh login with the new password shows the change was stored on the server.
		settingsOf("lisi", "lisi2024"); // the new password logs in
	}

	@Test
	public void theUpdateCheckOffersANewerVersionSaysTheSameIsLatestAndReportsAFailure() throws Exception {
		FirstPageActivity settings = settingsOf("zhangsan", "123456");
		tapRow(settings, 1);
		// With the default published version, the check answers with the already-latest dialog.
		assertEquals("当前已是最新版本", message());

		// A higher published version changes the answer. The finally block puts 1.0.0 back so the
		// failure check below and later tests see the default.
		server.publishApp("1.0.1");
		try {
			tapRow(settings, 1);
			assertEquals("发现新版本 1.0.1，是否更新？", message());
			confirm();
			// Confirming opens the download page through ACTION_VIEW. Only the end of the URL is
			// checked.
			Intent view = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertTrue(view.getDataString().endsWith("/fileserver/app/midh-1.0.1.html"));

			// the home screen checks by itself
			FirstPageActivity.appIndex = 1;
			ShadowDialog.reset();
			FirstPageActivityTest.open();
			assertEquals("发现新版本 1.0.1，是否更新？", message());
		} finally {
			server.publishApp("1.0.0");
		}

		// With the server unreachable, the check ends in a toast rather than a dialog, so the wait
		// is on toasts.
		serverDown();
		tapRow(settings, 1);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("网络或服务不可用，请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
