/*
 * Handles sign-in and password management against the sign-in endpoint. login sends the
 * credentials together with device and app details, and stores any returned User in UserCache. The
 * other calls post their fields and either return the server's string reply or ignore the reply.
 */
package com.galmetra.android.midh.impl;

import com.galmetra.android.midh.AbstractService;
import com.galmetra.android.midh.MainApplication;
import com.galmetra.android.midh.UserCache;
import com.galmetra.android.midh.api.LoginService;
import com.galmetra.android.midh.model.User;

import java.util.HashMap;
import java.util.Map;

public class LoginServiceImpl extends AbstractService implements LoginService {

	@Override
	public User login(String userName, String password, long period) {
		String action = "/mobileSignIn.do?method=login";
		Map<String,String> params = new HashMap<String,String>();
		params.put("loginName", userName);
		params.put("password", password);
		// deviceId and appVersion are read from static fields on MainApplication at call time, so
		// they hold whatever was assigned there before login ran.
		params.put("deviceId", MainApplication.deviceId);
		params.put("appVersion", MainApplication.appVersion);
		// period is sent as its decimal text, for example 30 becomes "30".
		params.put("period", String.valueOf(period));
		User user = postForObject(User.class,getUrl(action), params);
        // UserCache is only updated on success. A null reply leaves any user cached earlier in
        // place.
        if (user != null) {
            UserCache.setCurrentUser(user);
        }
		return user;
	}

	@Override
	public String requestForAuthCode(String userName, String email) {
		String action = "/mobileSignIn.do?method=requestForAuthCode";
		Map<String,String> params = new HashMap<String,String>();
		params.put("userName", userName);
		params.put("email", email);
		// The server's reply is mapped straight to a String and returned.
		return postForObject(String.class,getUrl(action), params);
	}

	@Override
	public void resetPassword(String userId, String authCode, String newPassword) {
		String action = "/mobileSignIn.do?method=resetPassword";
		Map<String,String> params = new HashMap<String,String>();
		params.put("userId", userId);
		params.put("authCode", authCode);
		params.put("newPassword", newPassword);
		post(getUrl(action), params);
	}

	@Override
	public void updatePassword(String userId, String oldPsw, String newPsw) {
		// The parameter names here are "oldPsw" and "newPsw", not "newPassword" as in
		// resetPassword.
		String action = "/mobileSignIn.do?method=updatePassword";
		Map<String,String> params = new HashMap<String,String>();
		params.put("userId", userId);
		params.put("oldPsw", oldPsw);
		params.put("newPsw", newPsw);
		post(getUrl(action), params);
	}

}
