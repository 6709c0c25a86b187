package com.galmetra.android.midh.dao;

import com.galmetra.android.midh.model.LoginLog;

/**
 * Login history store. Each save keeps only the five most recent logins.
 */
public interface LoginLogDAO {

	/***
	 * 保存末次登录数据， 按照末次登录时间排序，仅保存前五条数据。
	 * 
	 * @param loginlog
	 */
	public void saveOrUpdateLoginLog(LoginLog loginlog);
	
	/**
	 * 删除指定条件的数据
	 * @return
	 */
	public boolean deleteLoginlog();
	
}
