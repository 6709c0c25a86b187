/*
 * Stores one user's answer to one survey question as a row of user_research_detail, keyed by id
 * and linked by userId, researchId and questionId.
 */
package com.galmetra.android.midh.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**用户对一道调查题目的答案*/
@DatabaseTable(tableName = "user_research_detail")
public class UserResearchDetail implements Serializable {

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String userId;

	@DatabaseField
	private String researchId;

	/**题目id（ResearchQuestion.questionId）*/
	@DatabaseField
	private String questionId;

	/**答案，多选题以逗号分隔*/
	@DatabaseField
	private String answer;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getResearchId() {
		return researchId;
	}

	public void setResearchId(String researchId) {
		this.researchId = researchId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	/**
	 * The same column holds every kind of answer: typed text, one choice, or several choices
	 * joined by commas in one string.
	 */
	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
