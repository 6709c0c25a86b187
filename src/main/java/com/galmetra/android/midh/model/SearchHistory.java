/*
 * Stores search keywords in the ORMLite table search_history. keyword is the id, so one keyword
 * maps to one row, and a repeated search changes hint instead of adding a second row.
 */
package com.galmetra.android.midh.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**搜索记录*/
@DatabaseTable(tableName = "search_history")
public class SearchHistory implements Serializable {

	/**关键字*/
	@DatabaseField(id = true)
	private String keyword;

	/**重复搜索的次数*/
	@DatabaseField
	private int hint;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getHint() {
		return hint;
	}

	public void setHint(int hint) {
		this.hint = hint;
	}
}
