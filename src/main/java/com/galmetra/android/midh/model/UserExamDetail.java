/*
 * Stores one user's answer to one exam question as a row of user_exam_detail, keyed by id and
 * linked by userId, examId and examQuestionId.
 */
package com.galmetra.android.midh.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**用户对一道试题的答案*/
@DatabaseTable(tableName = "user_exam_detail")
public class UserExamDetail implements Serializable {

	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String userId;

	@DatabaseField
	private String examId;

	/**试题id（ExamQuestion.questionId）*/
	@DatabaseField
	private String examQuestionId;

	/**用户答案，多选题以逗号分隔*/
	@DatabaseField
	private String userAnswer;

	/**
	 * Kept on the row itself, so the question type can be read without loading the ExamQuestion.
	 */
	@DatabaseField
	private String questionType;

	/**试题分数*/
	@DatabaseField
	private int score;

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

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public String getExamQuestionId() {
		return examQuestionId;
	}

	public void setExamQuestionId(String examQuestionId) {
		this.examQuestionId = examQuestionId;
	}

	/**
	 * For a multiple choice question, this holds several options in one string joined by commas,
	 * so a caller splits on commas to get each choice.
	 */
	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public String getQuestionType() {
		return questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	/**
	 * score is an int that defaults to 0 here, unlike UserExam, whose score starts at -1 for no
	 * result.
	 */
	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}
}
