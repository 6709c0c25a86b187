/*
 * Carries one reply to a topic. topicId links it back to its Topic by id, the author comes as a
 * nested User, and an image comes as one Attachment.
 */
package com.galmetra.android.midh.model;

import java.util.Date;

/**主题的回复*/
public class Reply {

	private String replyId;

	private String topicId;

	/**内容*/
	private String content;

	/**回复人*/
	private User createByUser;

	private Date createTime;

	/**图片附件*/
	private Attachment attachment;

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	/**
	 * Returns null when the reply has no image, since the field starts null and only setAttachment
	 * replaces it.
	 */
	public Attachment getAttachment() {
		return attachment;
	}

	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}
}
