/*
 * Client for the forum: loads topic and reply pages, topic modules and topic details, and posts
 * new topics, replies, votes and removals. Every call builds a string parameter map, usually with
 * JSON-serialised model objects, and hands it with an action path to the inherited post helpers.
 * The three topic list queries differ only in the one field they set on a probe Topic, and they
 * share loadTopic. Paged replies are parsed through the two TypeReference fields so that the page
 * contents keep their element type.
 */
package com.galmetra.android.midh.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galmetra.android.midh.AbstractService;
import com.galmetra.android.midh.api.DiscussService;
import com.galmetra.android.midh.model.Attachment;
import com.galmetra.android.midh.model.Reply;
import com.galmetra.android.midh.model.Topic;
import com.galmetra.android.midh.model.TopicModule;
import com.galmetra.android.midh.utils.OpenPage;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DiscussServiceImpl extends AbstractService implements
		DiscussService {

	/**
	 * The TypeReference subclass keeps the full generic type OpenPage<Topic>, which erasure would
	 * otherwise lose. With it, fastjson builds Topic objects inside the page instead of generic
	 * maps. loadTopic and loadMyReplyTopic share it.
	 */
	Type topicPage = new TypeReference<OpenPage<Topic>>() {
	}.getType();

	/**
	 * Generic type token for OpenPage<Reply>, used only by loadReply so that the page entries are
	 * parsed as Reply objects.
	 */
	Type replyPage = new TypeReference<OpenPage<Reply>>() {
	}.getType();

	@Override
	public OpenPage<Topic> loadUserTopic(OpenPage<Topic> page, String userId) {
		Topic topic = new Topic();
		topic.setCreateBy(userId);
		return this.loadTopic(page, topic);
	}

	@Override
	public OpenPage<Topic> loadRecommendTopic(OpenPage<Topic> page) {
		Topic topic = new Topic();
		topic.setRecommend(true);
		return this.loadTopic(page, topic);
	}

	@Override
	public OpenPage<Topic> loadTopicByModule(OpenPage<Topic> page,
			String moduleId) {
		Topic topic = new Topic();
		topic.setModuleId(moduleId);
		return this.loadTopic(page, topic);
	}

	/**
	 * Filters by example. The caller sets one field on an otherwise empty Topic, such as createBy,
	 * recommend or moduleId. That Topic is sent as "condition" beside the paging state, so any
	 * other filter combination needs a new probe built the same way.
	 */
	private OpenPage<Topic> loadTopic(OpenPage<Topic> page, Topic topic) {
		String action = "/mobileForumTopic.do?method=loadTopic";
		Map<String, String> params = new HashMap<String, String>();
		params.put("condition", JSON.toJSONString(topic));
		params.put("page", JSON.toJSONString(page));
		// The cast is unchecked. It holds only while topicPage describes OpenPage<Topic>.
		return (OpenPage<Topic>) this.postForObject(topicPage,
				this.getUrl(action), params);
	}

	@Override
	public List<TopicModule> loadAllTopicModules() {
		final String action = "/mobileForumTopic.do?method=loadAllTopicModules";
		// This call has no filter, so the parameter map is null.
		return this.postForList(TopicModule.class, this.getUrl(action), null);
	}

	@Override
	public void addTopic(String moduleId, String content, String imageUrl,
			String topicTitle) {
		String action = "/mobileForumTopic.do?method=addTopic";
		Topic topic = new Topic();
		topic.setModuleId(moduleId);
		topic.setContent(content);
		// StringUtils.isNotBlank is false for null, "" and whitespace-only text, so in those cases
		// the topic is sent with no attachment.
		if (StringUtils.isNotBlank(imageUrl)) {
			topic.setAttachment(new Attachment(imageUrl));
		}
		topic.setTitle(topicTitle);
		Map<String, String> params = new HashMap<String, String>();
		params.put("topic", JSON.toJSONString(topic));
		this.post(this.getUrl(action), params);
	}

	@Override
	public void reply(String topicId, String content, String imageUrl) {
		String action = "/mobileForumTopic.do?method=reply";
		Reply reply = new Reply();
		reply.setTopicId(topicId);
		reply.setContent(content);
		// Same attachment rule as addTopic: a blank imageUrl means the reply carries no
		// Attachment.
		if (StringUtils.isNotBlank(imageUrl)) {
			reply.setAttachment(new Attachment(imageUrl));
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("reply", JSON.toJSONString(reply));
		this.post(this.getUrl(action), params);
	}

	@Override
	public OpenPage<Reply> loadReply(OpenPage<Reply> page, String topicId) {
		String action = "/mobileForumTopic.do?method=loadReply";
		Map<String, String> params = new HashMap<String, String>();
		// Unlike the paging state, topicId goes in as a raw string, not as JSON.
		params.put("topicId", topicId);
		params.put("page", JSON.toJSONString(page));
		return (OpenPage<Reply>) this.postForObject(replyPage,
				this.getUrl(action), params);
	}

	@Override
	public Topic loadTopicDetail(String topicId) {
		String action = "/mobileForumTopic.do?method=loadTopicDetail";
		Map<String, String> params = new HashMap<String, String>();
		params.put("topicId", topicId);
		return this.postForObject(Topic.class, this.getUrl(action), params);
	}

	@Override
	public void agree(String topicId) {
		// agree and disagree send the same single parameter and differ only in the action method
		// name.
		String action = "/mobileForumTopic.do?method=agree";
		Map<String, String> params = new HashMap<String, String>();
		params.put("topicId", topicId);
		this.post(this.getUrl(action), params);
	}

	@Override
	public void disagree(String topicId) {
		String action = "/mobileForumTopic.do?method=disagree";
		Map<String, String> params = new HashMap<String, String>();
		params.put("topicId", topicId);
		this.post(this.getUrl(action), params);
	}

	@Override
	public void removeReply(String replyId) {

		String action = "/mobileForumTopic.do?method=removeReply";
		Map<String, String> params = new HashMap<String, String>();
		params.put("replyId", replyId);
		this.post(this.getUrl(action), params);
	}

	@Override
	public OpenPage<Topic> loadMyReplyTopic(OpenPage<Topic> page) {
		String action = "/mobileForumTopic.do?method=loadMyReplyTopic";
		Map<String, String> params = new HashMap<String, String>();
		// Only the paging state is sent. No user id is passed.
		params.put("page", JSON.toJSONString(page));
		return (OpenPage<Topic>) this.postForObject(topicPage,
				this.getUrl(action), params);
	}

	@Override
	public void removeTopic(String topicId) {
		String action = "/mobileForumTopic.do?method=removeTopic";
		Map<String, String> params = new HashMap<String, String>();
		params.put("topicId", topicId);
		this.post(this.getUrl(action), params);
	}

}
