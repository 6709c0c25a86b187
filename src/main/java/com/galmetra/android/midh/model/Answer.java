/*
 * Carries one answer to a question as plain fields, with the answering user nested as a User
 * object; Question holds a list of these.
 */
package com.galmetra.android.midh.model;

import java.util.Date;

/**问题的回答*/
public class Answer {

	private String answerId;

	/**回答人*/
	private User answerUser;

	/**内容*/
	private String content;

	private Date createTime;

	/**赞的数量*/
	private Integer upCount;

	/**当前用户是否已赞*/
	private boolean up;

	public String getAnswerId() {
		return answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	public User getAnswerUser() {
		return answerUser;
	}

	public void setAnswerUser(User answerUser) {
		this.answerUser = answerUser;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * The count is an Integer, not an int, so this returns null when no count was set. Unboxing
	 * that null into an int throws NullPointerException.
	 */
	public Integer getUpCount() {
		return upCount;
	}

	public void setUpCount(Integer upCount) {
		this.upCount = upCount;
	}

	public boolean isUp() {
		return up;
	}

	public void setUp(boolean up) {
		this.up = up;
	}
}
