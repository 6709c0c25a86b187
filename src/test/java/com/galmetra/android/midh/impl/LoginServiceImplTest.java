package com.galmetra.android.midh.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.galmetra.android.midh.Constants;
import com.galmetra.android.midh.ServerTestBase;
import com.galmetra.android.midh.UserCache;
import com.galmetra.android.midh.model.User;

public class LoginServiceImplTest extends ServerTestBase {

	private final LoginServiceImpl service = new LoginServiceImpl();

	@Test
	public void goodLoginSetsTheUserAndTheSession() {
		User user = service.login("zhangsan", "123456", 0);
		assertEquals("u1001", user.getUserId());
		assertSame(user, UserCache.getCurrentUser());
		assertEquals(user.getElnUUID(), Constants.SESSION_ID);
	}

	@Test
	public void wrongPasswordFailsWithTheServersText() {
		try {
			service.login("zhangsan", "wrong", 0);
			fail();
		} catch (RuntimeException e) {
			assertEquals("用户名或密码错误", e.getMessage());
		}
	}

	@Test
	public void closedPortFailsWithAnIoMessage() throws Exception {
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		Constants.HOST = "http://127.0.0.1:" + socket.getLocalPort();
		socket.close();
		try {
			service.login("zhangsan", "123456", 0);
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("I/O"));
		}
	}
}
