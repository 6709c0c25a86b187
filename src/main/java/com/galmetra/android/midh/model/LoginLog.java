/*
 * Stores login periods in the ORMLite table login_log. userName is the id column, so the table
 * holds at most one row for each user name.
 */
package com.galmetra.android.midh.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**登录日志：每个用户名一条*/
@DatabaseTable(tableName = "login_log")
public class LoginLog implements Serializable {

	/**登录用户名*/
	@DatabaseField(id = true)
	private String userName;

	/**登录时长*/
	@DatabaseField
	private long period;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public long getPeriod() {
		return period;
	}

	public void setPeriod(long period) {
		this.period = period;
	}
}
