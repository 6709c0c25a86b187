// Server stand-in for the app's tests and README run: the server's state in memory, loaded fresh
// from the data file (stubs/data/eln-data.json) at each start, plus the helpers the actions share.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiPredicate;

final class ElnState {

	static final long DAY = 24L * 60 * 60 * 1000;

	// Content, as in the data file: entities are JSON objects holding the fields the app reads.
	final List<JSONObject> users, notices, courses, exams, surveys, modules, topics, questions;
	final JSONObject qaCategories, appVersion;

	/** elnUUID -> {userId, lastLogin (the user's login before this one, or null)}. */
	final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	/** userId -> the password-reset code last mailed. */
	final Map<String, String> authCodes = new HashMap<String, String>();
	/** userId -> login records {loginTime, period, deviceId, appVersion}. */
	final Map<String, List<JSONObject>> logins = new HashMap<String, List<JSONObject>>();
	/** userId -> courseId -> study record. */
	final Map<String, Map<String, JSONObject>> studyRecords = new HashMap<String, Map<String, JSONObject>>();
	/** userId -> examId (or courseId for a course quiz) -> {examId, status, score, submitCount, submitFlag, answers}. */
	final Map<String, Map<String, JSONObject>> examResults = new HashMap<String, Map<String, JSONObject>>();
	/** researchId -> userId -> questionId -> answer. */
	final Map<String, Map<String, Map<String, String>>> surveyAnswers = new HashMap<String, Map<String, Map<String, String>>>();
	/** upload file name -> bytes. */
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int lastId;

	ElnState(String dataText) {
		JSONObject data = JSON.parseObject(dataText);
		datesFromDays(data, System.currentTimeMillis());
		users = list(data, "users");
		notices = list(data, "notices");
		courses = list(data, "courses");
		exams = list(data, "exams");
		surveys = list(data, "surveys");
		modules = list(data, "forumModules");
		topics = list(data, "topics");
		questions = list(data, "questions");
		qaCategories = data.getJSONObject("qaCategories");
		appVersion = data.getJSONObject("appVersion");
		// Surveys may come with answers already given: {"answers": {userId: {questionId: answer}}}.
		for (JSONObject survey : surveys) {
			JSONObject given = survey.getJSONObject("answers");
			Map<String, Map<String, String>> byUser = answersOf(survey.getString("id"));
			for (String userId : given == null ? new ArrayList<String>() : given.keySet()) {
				byUser.put(userId, given.getObject(userId, new TypeReference<Map<String, String>>() {}));
			}
		}
	}

	/** Turns every "xxxDays": d (days from now) into "xxx": epoch millis, so the data stays current. */
	private static void datesFromDays(Object node, long now) {
		if (node instanceof JSONObject) {
			JSONObject o = (JSONObject) node;
			for (String key : new ArrayList<String>(o.keySet())) {
				if (key.endsWith("Days") && o.get(key) instanceof Number) {
					o.put(key.substring(0, key.length() - 4), now + (long) (o.getDoubleValue(key) * DAY));
					o.remove(key);
				} else {
					datesFromDays(o.get(key), now);
				}
			}
		} else if (node instanceof JSONArray) {
			for (Object item : (JSONArray) node) {
				datesFromDays(item, now);
			}
		}
	}

	String newId(String prefix) {
		return prefix + "-" + (++lastId);
	}

	Map<String, JSONObject> resultsOf(String userId) {
		return examResults.computeIfAbsent(userId, k -> new HashMap<String, JSONObject>());
	}

	Map<String, Map<String, String>> answersOf(String researchId) {
		return surveyAnswers.computeIfAbsent(researchId, k -> new HashMap<String, Map<String, String>>());
	}

	/** What other users may see of a user (list rows, topic and question authors). */
	JSONObject userBrief(String userId, String base) {
		JSONObject user = find(users, "userId", userId);
		JSONObject brief = pick(user == null ? new JSONObject() : user, "userId", "userName", "nickName", "division");
		brief.put("avatar", base + "/fileserver/avatar/" + userId + ".png");
		return brief;
	}

	// ---- helpers on the JSON entities

	/** The list under key (created empty when missing); the items are JSON objects. */
	@SuppressWarnings("unchecked")
	static List<JSONObject> list(JSONObject o, String key) {
		return (List<JSONObject>) (List<?>) array(o, key);
	}

	/** A list of ids under key (created empty when missing), e.g. the users who agreed. */
	@SuppressWarnings("unchecked")
	static List<String> ids(JSONObject o, String key) {
		return (List<String>) (List<?>) array(o, key);
	}

	private static JSONArray array(JSONObject o, String key) {
		if (o.getJSONArray(key) == null) {
			o.put(key, new JSONArray());
		}
		return o.getJSONArray(key);
	}

	static JSONObject find(List<JSONObject> list, String key, String id) {
		for (JSONObject o : list) {
			if (id != null && id.equals(o.getString(key))) {
				return o;
			}
		}
		return null;
	}

	/** Like find, but a missing item is refused with the given message. */
	static JSONObject get(List<JSONObject> list, String key, String id, String missing) {
		JSONObject o = find(list, key, id);
		if (o == null) {
			throw new Req.Refusal(missing);
		}
		return o;
	}

	/** A new object with those of the keys that src holds, in that order. */
	static JSONObject pick(JSONObject src, String... keys) {
		JSONObject o = new JSONObject(true);
		for (String key : keys) {
			if (src.get(key) != null) {
				o.put(key, src.get(key));
			}
		}
		return o;
	}

	/** A date field of a client's object (sent as epoch millis), as millis or null. */
	static Long time(JSONObject o, String key) {
		return o.getDate(key) == null ? null : o.getDate(key).getTime();
	}

	static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** Newest first by the given date field. */
	static Comparator<JSONObject> newestFirst(String key) {
		return Comparator.comparing((JSONObject o) -> o.getLongValue(key)).reversed();
	}

	/**
	 * The reply of a sync action: server items the client lacks go to addList, those that changed
	 * (by the test) to updateList, and client items the server no longer has to deleteList (only
	 * their deleteKeys).
	 */
	static JSONObject syncLists(List<JSONObject> serverItems, List<JSONObject> clientItems, String idKey,
			BiPredicate<JSONObject, JSONObject> changed, String... deleteKeys) {
		Map<String, JSONObject> client = new HashMap<String, JSONObject>();
		for (JSONObject item : clientItems) {
			client.put(item.getString(idKey), item);
		}
		List<JSONObject> add = new ArrayList<JSONObject>(), update = new ArrayList<JSONObject>(), delete = new ArrayList<JSONObject>();
		for (JSONObject item : serverItems) {
			JSONObject old = client.remove(item.getString(idKey));
			if (old == null) {
				add.add(item);
			} else if (changed.test(old, item)) {
				update.add(item);
			}
		}
		for (JSONObject old : client.values()) {
			delete.add(pick(old, deleteKeys));
		}
		JSONObject reply = new JSONObject(true);
		reply.put("addList", add);
		reply.put("updateList", update);
		reply.put("deleteList", delete);
		return reply;
	}

	/** One page of rows as the app's OpenPage: pageNo is 1-based; autoPaging false gives all rows. */
	static JSONObject page(List<JSONObject> rows, JSONObject page) {
		page = page == null ? new JSONObject() : page;
		int pageNo = Math.max(page.getIntValue("pageNo"), 1);
		int pageSize = page.getIntValue("pageSize") > 0 ? page.getIntValue("pageSize") : 10;
		boolean autoPaging = !Objects.equals(page.getBoolean("autoPaging"), Boolean.FALSE);
		JSONObject reply = new JSONObject(true);
		reply.put("pageNo", pageNo);
		reply.put("pageSize", pageSize);
		reply.put("autoPaging", autoPaging);
		reply.put("hasNext", autoPaging && pageNo * pageSize < rows.size());
		reply.put("rows", autoPaging ? rows.subList(Math.min((pageNo - 1) * pageSize, rows.size()),
				Math.min(pageNo * pageSize, rows.size())) : rows);
		return reply;
	}
}
