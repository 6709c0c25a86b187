/*
 * Holds one question's answer statistics, built from a cursor row of five columns in a fixed
 * order. The getters reshape multi-select answers (type "2"): the correct answer loses its
 * trailing comma, and the user answer can be split into a list.
 */
package com.galmetra.android.midh.dao;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户接口返回的考试统计结果对象
 * 
 *
 */
public class ExamStatistics {
	private String questionId;
	private String correctAnswer;
	private String userAnswer;
	private String type;
	private String status;
	private List<String> userAnswers;

	/**
	 * 问题id
	 * @return
	 */
	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	/**
	 * 正确答案
	 * @return
	 */
	public String getCorrectAnswer() {
		// Empty gives null; for type "2", "A,B," becomes "A,B".
		if (TextUtils.isEmpty(correctAnswer)) {
			return null;
		}
		//多选题，返回的答案最后一位是","，需要去除
		return "2".equals(type) ? correctAnswer.substring(0, correctAnswer.length() - 1)
				: correctAnswer;
	}

	public void setCorrectAnswer(String correctAnswer) {
		this.correctAnswer = correctAnswer;
	}

	/**
	 * 用户答案,多选题形如 A,B,C,
     * @return
	 */
	public String getUserAnswer() {
		return userAnswer;
	}
	/**
	 * 用户答案,答案列表
	 */
	public List<String> getUserAnswerForList(){
		// Empty gives null without caching anything.
		if(TextUtils.isEmpty(userAnswer)){
			return null;
		}
		// Built on the first call and reused afterwards.
		if(userAnswers == null){
			userAnswers = new ArrayList<String>();
			if("2".equals(type)){
				// "A,B,C," splits to A, B and C, because split drops trailing empty strings; the
				// check below skips inner blanks such as in "A,,B".
				String answers[] = userAnswer.split(",");
				for(String s : answers){
					if(!TextUtils.isEmpty(s)){
						userAnswers.add(s);
					}
				}
			}else{
				// Any other type yields a one-element list.
				userAnswers.add(userAnswer);
			}
		}
		return userAnswers;
	}
	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	/**
	 * 问题状态
	 * @return
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Column order: question id, correct answer, user answer, type, status.
	 */
	public static ExamStatistics createFromCursor(Cursor cursor){
		ExamStatistics es = new ExamStatistics();
		es.setQuestionId(cursor.getString(0));
		es.setCorrectAnswer(cursor.getString(1));
		es.setUserAnswer(cursor.getString(2));
		es.setType(cursor.getString(3));
		es.setStatus(cursor.getString(4));
		return es;
	}
}
