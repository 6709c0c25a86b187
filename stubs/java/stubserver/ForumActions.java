// Server stand-in for the app's tests and README run: the forum (mobileForumTopic.do: modules,
// topics, replies, votes) and the picture upload of the file server (MidhImgUpload).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class ForumActions {

	static void register(ElnServer s) {
		s.on("mobileForumTopic.do", "loadAllTopicModules", r -> r.st.modules);
		s.on("mobileForumTopic.do", "loadTopic", ForumActions::loadTopic);
		s.on("mobileForumTopic.do", "loadMyReplyTopic", ForumActions::loadMyReplyTopic);
		s.on("mobileForumTopic.do", "loadTopicDetail", ForumActions::loadTopicDetail);
		s.on("mobileForumTopic.do", "addTopic", ForumActions::addTopic);
		s.on("mobileForumTopic.do", "reply", ForumActions::reply);
		s.on("mobileForumTopic.do", "loadReply", ForumActions::loadReply);
		s.on("mobileForumTopic.do", "agree", r -> vote(r, "agreeBy", "您已经顶过了，不能重复顶！"));
		s.on("mobileForumTopic.do", "disagree", r -> vote(r, "disagreeBy", "您已经踩过了，不能重复踩！"));
		s.on("mobileForumTopic.do", "removeReply", ForumActions::removeReply);
		s.on("mobileForumTopic.do", "removeTopic", ForumActions::removeTopic);
		s.on("MidhImgUpload", "", ForumActions::upload);
	}

	/** A module or a child module by id, or null. */
	private static JSONObject module(Req r, String moduleId) {
		for (JSONObject parent : r.st.modules) {
			JSONObject child = ElnState.find(ElnState.list(parent, "childModules"), "moduleId", moduleId);
			if (child != null) {
				return child;
			} else if (moduleId != null && moduleId.equals(parent.getString("moduleId"))) {
				return parent;
			}
		}
		return null;
	}

	private static JSONObject topic(Req r, String topicId) {
		return ElnState.get(r.st.topics, "topicId", topicId, "帖子不存在");
	}

	private static JSONObject topicView(Req r, JSONObject topic) {
		JSONObject view = ElnState.pick(topic, "topicId", "moduleId", "title", "content", "createBy", "createTime", "attachment");
		JSONObject module = module(r, topic.getString("moduleId"));
		view.put("moduleName", module == null ? "" : module.getString("moduleName"));
		view.put("createByUser", r.st.userBrief(topic.getString("createBy"), r.base));
		view.put("recommend", topic.getBooleanValue("recommend"));
		view.put("browserCount", topic.getIntValue("browserCount"));
		view.put("replyCount", ElnState.list(topic, "replies").size());
		view.put("agreeCount", ElnState.ids(topic, "agreeBy").size());
		view.put("disagreeCount", ElnState.ids(topic, "disagreeBy").size());
		return view;
	}

	/** Topics, newest first, as one page. */
	private static JSONObject topicPage(Req r, List<JSONObject> topics) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject topic : topics) {
			rows.add(topicView(r, topic));
		}
		rows.sort(ElnState.newestFirst("createTime"));
		return ElnState.page(rows, r.json("page"));
	}

	/** condition: one of createBy (a user's topics), recommend true (home) or moduleId. */
	static Object loadTopic(Req r) {
		JSONObject condition = r.json("condition");
		condition = condition == null ? new JSONObject() : condition;
		String createBy = condition.getString("createBy"), moduleId = condition.getString("moduleId");
		List<JSONObject> topics = new ArrayList<JSONObject>();
		for (JSONObject topic : r.st.topics) {
			if ((ElnState.isBlank(createBy) || createBy.equals(topic.getString("createBy")))
					&& (ElnState.isBlank(moduleId) || moduleId.equals(topic.getString("moduleId")))
					&& (!condition.getBooleanValue("recommend") || topic.getBooleanValue("recommend"))) {
				topics.add(topic);
			}
		}
		return topicPage(r, topics);
	}

	/** The topics the session's user has replied to. */
	static Object loadMyReplyTopic(Req r) {
		String userId = r.userId();
		List<JSONObject> topics = new ArrayList<JSONObject>();
		for (JSONObject topic : r.st.topics) {
			if (ElnState.find(ElnState.list(topic, "replies"), "createBy", userId) != null) {
				topics.add(topic);
			}
		}
		return topicPage(r, topics);
	}

	/** The topic with its counts; each call counts one more view. */
	static Object loadTopicDetail(Req r) {
		JSONObject topic = topic(r, r.param("topicId"));
		topic.put("browserCount", topic.getIntValue("browserCount") + 1);
		return topicView(r, topic);
	}

	/** topic: {moduleId, title, content, attachment?}. */
	static Object addTopic(Req r) {
		String userId = r.userId();
		JSONObject sent = r.json("topic");
		if (sent == null || module(r, sent.getString("moduleId")) == null) {
			throw new Req.Refusal("请选择版块");
		}
		JSONObject topic = ElnState.pick(sent, "moduleId", "title", "content", "attachment");
		topic.put("topicId", r.st.newId("t"));
		topic.put("createBy", userId);
		topic.put("createTime", System.currentTimeMillis());
		r.st.topics.add(topic);
		return "";
	}

	/** reply: {topicId, content, attachment?}. */
	static Object reply(Req r) {
		String userId = r.userId();
		JSONObject sent = r.json("reply");
		JSONObject topic = topic(r, sent == null ? null : sent.getString("topicId"));
		JSONObject reply = ElnState.pick(sent, "content", "attachment");
		reply.put("replyId", r.st.newId("tr"));
		reply.put("createBy", userId);
		reply.put("createTime", System.currentTimeMillis());
		ElnState.list(topic, "replies").add(reply);
		return "";
	}

	/** The replies of a topic, oldest first, as one page. */
	static Object loadReply(Req r) {
		JSONObject topic = topic(r, r.param("topicId"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject reply : ElnState.list(topic, "replies")) {
			JSONObject view = ElnState.pick(reply, "replyId", "content", "attachment", "createBy", "createTime");
			view.put("topicId", topic.getString("topicId"));
			view.put("createByUser", r.st.userBrief(reply.getString("createBy"), r.base));
			rows.add(view);
		}
		return ElnState.page(rows, r.json("page"));
	}

	/** One agree (or disagree) per user and topic. */
	private static Object vote(Req r, String votersKey, String again) {
		String userId = r.userId();
		List<String> voters = ElnState.ids(topic(r, r.param("topicId")), votersKey);
		if (voters.contains(userId)) {
			throw new Req.Refusal(again);
		}
		voters.add(userId);
		return "";
	}

	static Object removeReply(Req r) {
		String userId = r.userId();
		for (JSONObject topic : r.st.topics) {
			JSONObject reply = ElnState.find(ElnState.list(topic, "replies"), "replyId", r.param("replyId"));
			if (reply != null) {
				if (!userId.equals(reply.getString("createBy"))) {
					throw new Req.Refusal("只能删除自己的回复");
				}
				ElnState.list(topic, "replies").remove(reply);
				return "";
			}
		}
		throw new Req.Refusal("回复不存在");
	}

	static Object removeTopic(Req r) {
		String userId = r.userId();
		JSONObject topic = topic(r, r.param("topicId"));
		if (!userId.equals(topic.getString("createBy"))) {
			throw new Req.Refusal("只能删除自己的帖子");
		}
		r.st.topics.remove(topic);
		return "";
	}

	/** A picture kept in memory and served back at the returned fileUrl. */
	static Object upload(Req r) {
		if (r.file == null || r.file.length == 0) {
			throw new Req.Refusal("没有收到上传的文件");
		}
		boolean png = r.file.length > 3 && r.file[1] == 'P' && r.file[2] == 'N' && r.file[3] == 'G';
		String name = r.st.newId("img") + (png ? ".png" : ".jpg");
		r.st.uploads.put(name, r.file);
		JSONObject attachment = new JSONObject();
		attachment.put("fileUrl", r.base + "/fileserver/upload/" + name);
		return attachment;
	}
}
