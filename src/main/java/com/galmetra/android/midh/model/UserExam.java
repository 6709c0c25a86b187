/*
 * Records one user's attempt at one exam in the ORMLite table user_exam, keyed by id, with userId
 * and examId linking it to the user and to the Exam. The stored part covers status, score, submit
 * state and remaining time. The questions and answer sheet the server returns sit in fields
 * without @DatabaseField, so a row read back has them null. score starts at -1 and submitFlag at
 * "0" before anything is set.
 */
package com.galmetra.android.midh.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**用户的考试记录*/
@DatabaseTable(tableName = "user_exam")
public class UserExam implements Serializable {

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String userId;

	@DatabaseField
	private String examId;

	/**状态：DEFAULT、CLIENT_SUBMIT、CALCULATING、COMPLETE*/
	@DatabaseField
	private String status;

	/**得分，-1表示没有成绩*/
	@DatabaseField
	private int score = -1;

	/**是否已提交："0"否，"1"是*/
	@DatabaseField(defaultValue = "0")
	private String submitFlag = "0";

	/**提交次数*/
	@DatabaseField
	private int submitCount;

	/**剩余时间（毫秒）*/
	@DatabaseField
	private long remainingTime;

	/**服务器返回的试题，不存库*/
	private List<ExamQuestion> examQuestions;

	/**服务器返回的答卷，不存库*/
	private List<UserExamDetail> examDetailList;

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * submitFlag is text, so compare it with equals. A new object already holds "0", the same as
	 * the column default.
	 */
	public String getSubmitFlag() {
		return submitFlag;
	}

	public void setSubmitFlag(String submitFlag) {
		this.submitFlag = submitFlag;
	}

	public int getSubmitCount() {
		return submitCount;
	}

	public void setSubmitCount(int submitCount) {
		this.submitCount = submitCount;
	}

	/**
	 * Only a setter exists. ORMLite still stores the value through the field, so the remaining
	 * time persists even though this class offers no getter.
	 */
	public void setRemainingTime(long remainingTime) {
		this.remainingTime = remainingTime;
	}

	public List<ExamQuestion> getExamQuestions() {
		return examQuestions;
	}

	public void setExamQuestions(List<ExamQuestion> examQuestions) {
		this.examQuestions = examQuestions;
	}

	public List<UserExamDetail> getExamDetailList() {
		return examDetailList;
	}

	public void setExamDetailList(List<UserExamDetail> examDetailList) {
		this.examDetailList = examDetailList;
	}
}
