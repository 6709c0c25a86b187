/*
 * Carries one question as plain fields. The asker appears both as an id and as a nested User,
 * alongside two counts, a collected flag for the current user and the list of Answer objects.
 * Nothing here computes anything, and fields never set stay null or false.
 */
package com.galmetra.android.midh.model;

import java.util.Date;
import java.util.List;

/**问答中的问题；也作为查询条件发给服务器*/
public class Question {

	private String questionId;

	/**标题*/
	private String title;

	/**分类名称*/
	private String categoryName;

	/**分类类型：PRODUCT或STUDY*/
	private String type;

	/**提问人id*/
	private String createBy;

	/**提问人*/
	private User createUser;

	private Date createTime;

	/**回答数*/
	private Integer answerCount;

	/**浏览数*/
	private Integer browseCount;

	/**当前用户是否已收藏*/
	private boolean collected;

	/**回答*/
	private List<Answer> answers;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * createBy and createUser are set separately. Nothing here keeps this id equal to the nested
	 * user's own id.
	 */
	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public User getCreateUser() {
		return createUser;
	}

	public void setCreateUser(User createUser) {
		this.createUser = createUser;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * answerCount and browseCount are Integers, so null means not set, which is different from a
	 * count of 0. Unboxing a null into an int throws NullPointerException.
	 */
	public Integer getAnswerCount() {
		return answerCount;
	}

	public void setAnswerCount(Integer answerCount) {
		this.answerCount = answerCount;
	}

	public Integer getBrowseCount() {
		return browseCount;
	}

	public void setBrowseCount(Integer browseCount) {
		this.browseCount = browseCount;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show up in this Question. It
	 * is null until setAnswers is called, because no constructor or initializer fills it.
	 */
	public List<Answer> getAnswers() {
		return answers;
	}

	public void setAnswers(List<Answer> answers) {
		this.answers = answers;
	}
}
