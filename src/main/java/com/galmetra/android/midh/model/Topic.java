/*
 * Carries one discussion topic as plain fields: title and content, its module as both id and name,
 * the author as an id and a nested User, an image Attachment, and four counts. Reply objects point
 * back to a topic through topicId. No method here computes anything; each getter returns the last
 * value set.
 */
package com.galmetra.android.midh.model;

import java.util.Date;

/**讨论主题；也作为查询条件发给服务器*/
public class Topic {

	private String topicId;

	/**标题*/
	private String title;

	/**内容*/
	private String content;

	/**版块*/
	private String moduleId;

	private String moduleName;

	/**发帖人id*/
	private String createBy;

	/**发帖人*/
	private User createByUser;

	private Date createTime;

	/**图片附件*/
	private Attachment attachment;

	/**推荐；为null时不作为条件*/
	private Boolean recommend;

	/**赞同数*/
	private int agreeCount;

	/**反对数*/
	private int disagreeCount;

	/**回复数*/
	private int replyCount;

	/**浏览数*/
	private int browserCount;

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * moduleId and moduleName are set separately. Nothing here checks that they name the same
	 * TopicModule.
	 */
	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public User getCreateByUser() {
		return createByUser;
	}

	public void setCreateByUser(User createByUser) {
		this.createByUser = createByUser;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Attachment getAttachment() {
		return attachment;
	}

	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}

	/**
	 * Returns the Boolean object, so null, true and false are three distinct values. Assigning a
	 * null result to a boolean throws NullPointerException.
	 */
	public Boolean getRecommend() {
		return recommend;
	}

	public void setRecommend(Boolean recommend) {
		this.recommend = recommend;
	}

	/**
	 * The four counts are ints, so a topic built without them reads 0 for each. Unlike the Integer
	 * counts in Question, none of them can be null.
	 */
	public int getAgreeCount() {
		return agreeCount;
	}

	public void setAgreeCount(int agreeCount) {
		this.agreeCount = agreeCount;
	}

	public int getDisagreeCount() {
		return disagreeCount;
	}

	public void setDisagreeCount(int disagreeCount) {
		this.disagreeCount = disagreeCount;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public int getBrowserCount() {
		return browserCount;
	}

	public void setBrowserCount(int browserCount) {
		this.browserCount = browserCount;
	}
}
