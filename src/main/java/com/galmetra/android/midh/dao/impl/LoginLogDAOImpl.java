/*
 * Persists login log rows whose ORMLite id is the user name. Saving checks whether that id exists,
 * then updates or creates the row. Deleting clears the whole table through a connection source
 * over the shared DatabaseHelper. Lookup never returns null.
 */
package com.galmetra.android.midh.dao.impl;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galmetra.android.midh.dao.AbstractDAO;
import com.galmetra.android.midh.dao.LoginLogDAO;
import com.galmetra.android.midh.model.LoginLog;
import com.galmetra.android.midh.util.DatabaseHelper;

import java.sql.SQLException;

public class LoginLogDAOImpl extends AbstractDAO implements LoginLogDAO {

	private ConnectionSource connectionSource;
	private Dao<LoginLog, String> loginLogDao;


	public LoginLogDAOImpl(Context context) {
		super(context);
		try {
			// Used only by deleteLoginlog, for TableUtils.clearTable.
			connectionSource = new AndroidConnectionSource(DatabaseHelper.getInstance(context));
			loginLogDao = createDao(context, LoginLog.class);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "error create instance", e);
		}
	}

	@Override
	public void saveOrUpdateLoginLog(LoginLog loginLog) {
		if (loginLog == null) {
			return;
		}

		try {
			// The user name is the DAO id, so this checks for an existing row for that user.
			boolean isExist = loginLogDao.idExists(loginLog.getUserName());
			if (isExist) {
				loginLogDao.update(loginLog);
			} else {
				loginLogDao.create(loginLog);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite",
					"error happens when save a loginlog :"
							+ loginLog.getUserName(), e);
		}
	}



	@Override
	public boolean deleteLoginlog() {
		try {
			// Removes every user's row, not just one. The method returns false only when clearing
			// throws.
			TableUtils.clearTable(connectionSource, LoginLog.class);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite",
					"error happens when clear loginlog table :", e);
		}
		return false;
	}



	public LoginLog queryByUserName(String name) {
		LoginLog loginLog = null;
		try {
			loginLog = loginLogDao.queryForId(name);
		} catch (SQLException ex) {
			ex.printStackTrace();
			Log.e("ormlite",
					"error happens when query loginlog :", ex);
		}
		// A missing row or a failed query both give a new empty LoginLog.
		if (null == loginLog) {
			loginLog = new LoginLog();
		}
		return loginLog;
	}
	
	

}
