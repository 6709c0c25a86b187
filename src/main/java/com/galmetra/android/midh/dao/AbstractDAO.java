/*
 * Base for the DAOs: it keeps a Context, builds ormlite Dao objects from the DatabaseHelper
 * singleton, and reads and writes the current user through UserCache's static methods.
 */
package com.galmetra.android.midh.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.galmetra.android.midh.UserCache;
import com.galmetra.android.midh.model.User;
import com.galmetra.android.midh.util.DatabaseHelper;

import java.sql.SQLException;

public class AbstractDAO {
	protected static final String TAG = "ormlite";
	
	protected Context context;
	public AbstractDAO(Context context){
		this.context = context;
	}
	
	/**
	 * Uses the context argument rather than the field.
	 */
	protected <T, ID> Dao<T, ID> createDao(Context context, Class<T> clazz) throws SQLException {
		DatabaseHelper helper = DatabaseHelper.getInstance(context);
		return helper.getDao(clazz);
	}
	
	/**
	 * 获取当前用户的ID
	 * @return
	 */
	public String getUserId(){
		User user = getUser();
		// Falls back to "default_user_id" when no user is cached, so user-scoped lookups still get
		// a non-null id.
		return user == null ? "default_user_id" : user.getUserId();
	}
	
	public void setUser(User currentUser) {
		// Goes to UserCache's static state, so every DAO sees the new user.
		UserCache.setCurrentUser(currentUser);
	}

	public User getUser() {
		return UserCache.getCurrentUser();
	}
}
