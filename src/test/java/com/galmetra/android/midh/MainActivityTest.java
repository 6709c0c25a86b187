/*
 * Tests of the login screen, the password reset flow and the service that counts time in the app.
 * The tests run against the test server, or against a dead address or no network. logIn builds
 * MainActivity, fills the fields, clicks login and waits for one of three outcomes. opensHome then
 * consumes the next started intent and checks that it opens home with appIndex 1. Tests that need
 * data on the server first sign in through the service layer directly and put it there.
 */
package com.galmetra.android.midh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.galmetra.android.midh.api.StudyRecordService;
import com.galmetra.android.midh.dao.impl.LoginLogDAOImpl;
import com.galmetra.android.midh.dao.impl.StudyRecordDAOImpl;
import com.galmetra.android.midh.log.LoginLogService;
import com.galmetra.android.midh.model.LoginLog;
import com.galmetra.android.midh.model.StudyRecord;
import com.galmetra.android.midh.seting.FindPasswordActivity;
import com.galmetra.android.midh.seting.ResetPasswordActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;

/** The login screen: online and offline login, the forgotten password, the time in the app. */
public class MainActivityTest extends ServerTestBase {

	/**
	 * Set by each test; opensHome reads the intents this activity started.
	 */
	private MainActivity main;

	/** Starts the app at its launcher activity and logs in as a user would. */
	static MainActivity logIn(String name, String password) throws Exception {
		// Each call builds a fresh MainActivity; earlier ones stay around but are no longer
		// checked.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) main.findViewById(R.id.login_user_editid)).setText(name);
		((EditText) main.findViewById(R.id.login_pass_editid)).setText(password);
		// Clearing toasts first means waitFor below reacts only to a toast from this login.
		ShadowToast.reset();
		// Drains intents started while the activity was set up, so the first one left is the
		// login's.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// started before this login
		}
		main.findViewById(R.id.login_buttonid).performClick();
		// Waits for success (finishing or a started screen) or failure (a toast), whichever comes
		// first.
		waitFor(() -> main.isFinishing() || ShadowToast.getLatestToast() != null
				|| shadowOf(main).peekNextStartedActivity() != null);
		return main;
	}

	private boolean opensHome() {
		// Consumes the intent, so a second call in the same test reads the next one.
		Intent next = shadowOf(main).getNextStartedActivity();
		return next != null && FirstPageActivity.class.getName().equals(next.getComponent().getClassName())
				&& FirstPageActivity.appIndex == 1;
	}

	@Test
	public void loginSavesTheCredentialsPullsTheRecordsRegistersPushAndOpensHome() throws Exception {
		// a study record kept on the server (made on another device)
		signIn();
		// A study record is saved on the server before login, so the login has something to pull
		// into the local table.
		StudyRecord record = new StudyRecord();
		record.setCourseId("c-phone-1");
		record.setStudyTime(300);
		record.setLastModifyTime(new Date());
		ServiceFactory.getService(StudyRecordService.class).synRecord(Arrays.asList(record));
		// minutes in the app counted since the last login
		LoginLog log = new LoginLog();
		log.setUserName("zhangsan");
		// A period stored locally before login; the assertions below expect the login to send it
		// to the server and clear it locally.
		log.setPeriod(180000);
		LoginLogDAOImpl logs = new LoginLogDAOImpl(app());
		logs.saveOrUpdateLoginLog(log);

		main = logIn("zhangsan", "123456");

		assertTrue(main.isFinishing());
		assertTrue(opensHome());
		assertEquals("u1001", MainActivity.userId);
		assertEquals("zhangsan", app().getSharedPreferences("midh", 0).getString("user_name", null));
		// No stored preference value equals the typed password.
		assertFalse(app().getSharedPreferences("midh", 0).getAll().containsValue("123456")); // not in plain text
		List<JSONObject> logins = server.loginsOf("u1001");
		// The newest login the server recorded for the user carries the saved period.
		assertEquals(180000L, logins.get(logins.size() - 1).getLongValue("period"));
		// The local row no longer holds the user name after it was sent.
		assertNull(logs.queryByUserName("zhangsan").getUserName());
		Intent registered = shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> XGPushBaseReceiver.ACTION_FEEDBACK.equals(i.getAction())).reduce((a, b) -> b).get();
		assertEquals("u1001", registered.getStringExtra("account"));
		assertTrue(ShadowLog.getLogsForTag(MidhPushReceiver.LogTag).stream().anyMatch(l -> l.msg.endsWith("注册成功")));
		StudyRecordDAOImpl records = new StudyRecordDAOImpl(app());
		// Records are pulled in the background, so the test waits until the local table has one.
		waitFor(() -> !records.queryAll().isEmpty());
		assertEquals(300, records.queryAll().get(0).getStudyTime());
	}

	@Test
	public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAskForInput() throws Exception {
		main = logIn("zhangsan", "wrong");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// An empty password gets a prompt for input instead of the server's message.
		main = logIn("zhangsan", "");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutTheServerTheSavedCredentialsOpenHome() throws Exception {
		// The first login, with the server up, saves the credentials used offline below.
		logIn("zhangsan", "123456"); // saved by a login with the server
		serverDown(); // the network is up but the server cannot be reached: an I/O failure
		main = logIn("zhangsan", "123456");
		// Reaching no server gives the offline toast but still opens home.
		assertEquals("网络不可用，以离线状态登录", ShadowToast.getTextOfLatestToast());
		assertTrue(opensHome());

		network(false); // no network at all
		main = logIn("zhangsan", "123456");
		assertTrue(opensHome());
		// Offline, only the saved password works; a different one shows an error and opens
		// nothing.
		main = logIn("zhangsan", "654321");
		assertEquals("用户名密码有误或网络出现异常!", ShadowToast.getTextOfLatestToast());
		assertFalse(opensHome());
	}

	@Test
	public void aForgottenPasswordIsResetWithTheMailedCode() throws Exception {
		// Only wifi reports a network; the mobile info is null.
		network(true); // on a wifi-only tablet
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.login_memore_textid).performClick();
		FindPasswordActivity find = Robolectric
				.buildActivity(FindPasswordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) find.findViewById(R.id.ueser_name)).setText("lisi");
		((EditText) find.findViewById(R.id.find_email)).setText("zhangsan@example.com");
		find.findViewById(R.id.next_button).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// A name and email that do not match keep the find-password screen open.
		assertEquals("用户名与邮箱不匹配", ShadowToast.getTextOfLatestToast());

		((EditText) find.findViewById(R.id.find_email)).setText("lisi@example.com");
		find.findViewById(R.id.next_button).performClick();
		waitFor(() -> find.isFinishing());
		Intent toReset = shadowOf(find).getNextStartedActivity();
		// The reset screen receives the user id the server matched.
		assertEquals("u1002", toReset.getStringExtra("userId"));
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, toReset).setup().get();
		String code = server.authCodeOf("u1002");
		((EditText) reset.findViewById(R.id.verificate_edit)).setText(code.equals("000000") ? "000001" : "000000");
		((EditText) reset.findViewById(R.id.new_psw)).setText("abc789");
		((EditText) reset.findViewById(R.id.confirm_edit)).setText("abc789");
		// Cleared so the wait below sees only the reset's toast.
		ShadowToast.reset();
		reset.findViewById(R.id.confirm_button).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		((EditText) reset.findViewById(R.id.verificate_edit)).setText(code);
		reset.findViewById(R.id.confirm_button).performClick();
		waitFor(() -> reset.isFinishing());
		// The right code resets the password and returns to the login screen.
		assertEquals("重置成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(),
				shadowOf(reset).getNextStartedActivity().getComponent().getClassName());

		// The new password logs in.
		main = logIn("lisi", "abc789");
		assertTrue(opensHome());
	}

	@Test
	public void theMinutesInTheAppAddUpForTheUser() throws Exception {
		signIn();
		LoginLogDAOImpl logs = new LoginLogDAOImpl(app());
		// Empties the log so that any period found was written by this service run.
		logs.deleteLoginlog();
		org.robolectric.android.controller.ServiceController<LoginLogService> service =
				Robolectric.buildService(LoginLogService.class).create();
		try {
			// Waits for the service's first write.
			waitFor(() -> logs.queryByUserName("zhangsan").getPeriod() > 0);
		} finally {
			// Destroyed in finally so the service stops even if the wait times out.
			service.destroy();
		}
		// After one write the period equals the service's delay.
		assertEquals(LoginLogService.delay, logs.queryByUserName("zhangsan").getPeriod());
	}
}
