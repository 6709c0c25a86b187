/*
 * Stores one user's status for one survey in the ORMLite table user_research, keyed by id and
 * linked by userId and researchId.
 */
package com.galmetra.android.midh.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**用户的问卷状态*/
@DatabaseTable(tableName = "user_research")
public class UserResearch implements Serializable {

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String userId;

	@DatabaseField
	private String researchId;

	/**状态：DEFAULT、CLIENT_SUBMIT、COMPLETE*/
	@DatabaseField
	private String status;

	/**
	 * id, researchId and status have setters only. ORMLite reads the annotated fields directly, so
	 * all three are still stored and loaded.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setResearchId(String researchId) {
		this.researchId = researchId;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
