package com.galmetra.android.midh;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.galmetra.android.midh.model.User;

import org.apache.commons.lang3.StringUtils;

/**
 * 当前登录用户。Setting the user also sets Constants.SESSION_ID from its elnUUID, and the last user
 * is kept in the preferences so that an offline login still has one.
 */
public class UserCache {

	private static final String PREFERENCES = "user_cache";
	private static final String KEY_USER = "user";

	private static User currentUser;

	private UserCache() {
	}

	public static void setCurrentUser(User user) {
		use(user);
		SharedPreferences preferences = getPreferences();
		if (preferences != null) {
			// Fields, not getters, are stored: getAvatar decorates the stored value.
			String json = user == null ? null : JSON.toJSONString(user, new SerializeConfig(true));
			preferences.edit().putString(KEY_USER, json).commit();
		}
	}

	/**
	 * Falls back to the last user kept in the preferences; null when there was none.
	 */
	public static User getCurrentUser() {
		if (currentUser == null) {
			SharedPreferences preferences = getPreferences();
			String json = preferences == null ? null : preferences.getString(KEY_USER, null);
			if (json != null) {
				use(JSON.parseObject(json, User.class, new ParserConfig(true)));
			}
		}
		return currentUser;
	}

	/**
	 * The same fallback as AbstractDAO.getUserId when no one is logged in.
	 */
	public static String getUserId() {
		User user = getCurrentUser();
		return user == null ? "default_user_id" : user.getUserId();
	}

	private static void use(User user) {
		currentUser = user;
		if (user != null && StringUtils.isNotBlank(user.getElnUUID())) {
			Constants.SESSION_ID = user.getElnUUID();
		}
	}

	private static SharedPreferences getPreferences() {
		Context context = MainApplication.GLOBAL_CONTEXT;
		return context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
