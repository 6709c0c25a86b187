// Server stand-in for the app's tests and README run: questions and answers (mobileForumTopic.do:
// lists, ask, answer, collect, praise, category and personal counts).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class QaActions {

	static void register(ElnServer s) {
		s.on("mobileForumTopic.do", "loadQuestion", QaActions::loadQuestion);
		s.on("mobileForumTopic.do", "loadMyCollectedQuestion", r -> {
			String userId = r.userId();
			return questionPage(r, q -> ElnState.ids(q, "collectedBy").contains(userId), null);
		});
		s.on("mobileForumTopic.do", "loadMyAnsweredQuestion", r -> {
			String userId = r.userId();
			return questionPage(r, q -> ElnState.find(ElnState.list(q, "answers"), "createBy", userId) != null, null);
		});
		s.on("mobileForumTopic.do", "ask", QaActions::ask);
		s.on("mobileForumTopic.do", "collect", QaActions::collect);
		s.on("mobileForumTopic.do", "up", QaActions::up);
		s.on("mobileForumTopic.do", "get", QaActions::get);
		s.on("mobileForumTopic.do", "answer", QaActions::answer);
		s.on("mobileForumTopic.do", "loadProductCategoryStatistics", r -> categoryStatistics(r, "PRODUCT"));
		s.on("mobileForumTopic.do", "loadStudyCategoryStatistics", r -> categoryStatistics(r, "STUDY"));
		s.on("mobileForumTopic.do", "loadQuestionStatistics", QaActions::loadQuestionStatistics);
	}

	private static JSONObject question(Req r, String questionId) {
		return ElnState.get(r.st.questions, "questionId", questionId, "问题不存在");
	}

	/** A question row; collected is for the session's user (false without a session). */
	private static JSONObject questionView(Req r, JSONObject question) {
		JSONObject view = ElnState.pick(question, "questionId", "type", "categoryName", "title", "createBy", "createTime");
		JSONObject user = r.userOrNull();
		view.put("createUser", r.st.userBrief(question.getString("createBy"), r.base));
		view.put("answerCount", ElnState.list(question, "answers").size());
		view.put("browseCount", question.getIntValue("browseCount"));
		view.put("collected", user != null && ElnState.ids(question, "collectedBy").contains(user.getString("userId")));
		return view;
	}

	private static JSONObject answerView(Req r, JSONObject answer) {
		JSONObject view = ElnState.pick(answer, "answerId", "content", "createBy", "createTime");
		JSONObject user = r.userOrNull();
		view.put("answerUser", r.st.userBrief(answer.getString("createBy"), r.base));
		view.put("upCount", ElnState.ids(answer, "upBy").size());
		view.put("up", user != null && ElnState.ids(answer, "upBy").contains(user.getString("userId")));
		return view;
	}

	/** The questions that pass the filter as one page: hottest (most answers, then views) or newest first. */
	private static JSONObject questionPage(Req r, Predicate<JSONObject> filter, String orderBy) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject question : r.st.questions) {
			if (filter.test(question)) {
				rows.add(questionView(r, question));
			}
		}
		rows.sort(ElnState.newestFirst("createTime"));
		if ("HOT".equals(orderBy)) {
			rows.sort(Comparator.comparing((JSONObject q) -> q.getIntValue("answerCount"))
					.thenComparing(q -> q.getIntValue("browseCount")).reversed());
		}
		return ElnState.page(rows, r.json("page"));
	}

	/** condition (or null): type, categoryName, title (a search word), createBy; orderBy "HOT", "NEW" or null. */
	static Object loadQuestion(Req r) {
		JSONObject condition = r.json("condition");
		JSONObject c = condition == null ? new JSONObject() : condition;
		String orderBy = r.param("orderBy") == null ? null : r.param("orderBy").replace("\"", "");
		return questionPage(r, q -> matches(c, q, "type") && matches(c, q, "categoryName") && matches(c, q, "createBy")
				&& (ElnState.isBlank(c.getString("title")) || String.valueOf(q.getString("title")).toLowerCase().contains(c.getString("title").trim().toLowerCase())),
				orderBy);
	}

	private static boolean matches(JSONObject condition, JSONObject question, String key) {
		return ElnState.isBlank(condition.getString(key)) || condition.getString(key).equals(question.getString(key));
	}

	/** question: {title, categoryName}; type PRODUCT or STUDY. Returns the new question. */
	static Object ask(Req r) {
		String userId = r.userId();
		JSONObject sent = r.json("question");
		JSONObject question = ElnState.pick(sent == null ? new JSONObject() : sent, "title", "categoryName");
		question.put("questionId", r.st.newId("qa"));
		question.put("type", r.param("type"));
		question.put("createBy", userId);
		question.put("createTime", System.currentTimeMillis());
		r.st.questions.add(question);
		return questionView(r, question);
	}

	/** questionId, collected true/false for the session's user. */
	static Object collect(Req r) {
		String userId = r.userId();
		List<String> collectors = ElnState.ids(question(r, r.param("questionId")), "collectedBy");
		collectors.remove(userId);
		if ("true".equals(r.param("collected"))) {
			collectors.add(userId);
		}
		return "";
	}

	/** answerId, up true/false for the session's user. */
	static Object up(Req r) {
		String userId = r.userId();
		for (JSONObject question : r.st.questions) {
			JSONObject answer = ElnState.find(ElnState.list(question, "answers"), "answerId", r.param("answerId"));
			if (answer != null) {
				ElnState.ids(answer, "upBy").remove(userId);
				if ("true".equals(r.param("up"))) {
					ElnState.ids(answer, "upBy").add(userId);
				}
				return "";
			}
		}
		throw new Req.Refusal("回答不存在");
	}

	/** The question with its answers, oldest first; each call counts one more view. */
	static Object get(Req r) {
		JSONObject question = question(r, r.param("questionId"));
		question.put("browseCount", question.getIntValue("browseCount") + 1);
		JSONObject view = questionView(r, question);
		List<JSONObject> answers = new ArrayList<JSONObject>();
		for (JSONObject answer : ElnState.list(question, "answers")) {
			answers.add(answerView(r, answer));
		}
		view.put("answers", answers);
		return view;
	}

	/** questionId, content. Returns the new answer. */
	static Object answer(Req r) {
		String userId = r.userId();
		JSONObject question = question(r, r.param("questionId"));
		JSONObject answer = new JSONObject(true);
		answer.put("answerId", r.st.newId("a"));
		answer.put("content", r.param("content"));
		answer.put("createBy", userId);
		answer.put("createTime", System.currentTimeMillis());
		ElnState.list(question, "answers").add(answer);
		return answerView(r, answer);
	}

	/** The type's categories (and any other category its questions name), with their question counts. */
	static Object categoryStatistics(Req r, String type) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (String name : ElnState.ids(r.st.qaCategories, type)) {
			counts.put(name, 0);
		}
		for (JSONObject question : r.st.questions) {
			if (type.equals(question.getString("type")) && !ElnState.isBlank(question.getString("categoryName"))) {
				counts.merge(question.getString("categoryName"), 1, Integer::sum);
			}
		}
		List<JSONObject> reply = new ArrayList<JSONObject>();
		for (Map.Entry<String, Integer> count : counts.entrySet()) {
			JSONObject row = new JSONObject(true);
			row.put("categoryName", count.getKey());
			row.put("questionCount", count.getValue());
			reply.add(row);
		}
		return reply;
	}

	/** The session's user: questions asked, answers given, questions collected, and credits. */
	static Object loadQuestionStatistics(Req r) {
		JSONObject user = r.user();
		String userId = user.getString("userId");
		int asked = 0, answered = 0, collected = 0;
		for (JSONObject question : r.st.questions) {
			asked += userId.equals(question.getString("createBy")) ? 1 : 0;
			collected += ElnState.ids(question, "collectedBy").contains(userId) ? 1 : 0;
			for (JSONObject answer : ElnState.list(question, "answers")) {
				answered += userId.equals(answer.getString("createBy")) ? 1 : 0;
			}
		}
		JSONObject reply = new JSONObject(true);
		reply.put("questionCount", asked);
		reply.put("answerCount", answered);
		reply.put("collectCount", collected);
		reply.put("credits", user.getLongValue("credits"));
		return reply;
	}
}
