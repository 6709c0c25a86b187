// Server stand-in for the app's tests and README run: sign-in and passwords (mobileSignIn.do),
// home notices (mobileBulletin.do), home badges (mobileBadgeAction.do) and the app version (updateApp).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

final class AccountActions {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(ElnServer s) {
		s.on("mobileSignIn.do", "login", AccountActions::login);
		s.on("mobileSignIn.do", "requestForAuthCode", AccountActions::requestForAuthCode);
		s.on("mobileSignIn.do", "resetPassword", AccountActions::resetPassword);
		s.on("mobileSignIn.do", "updatePassword", AccountActions::updatePassword);
		s.on("mobileBulletin.do", "searchMobileBulletin", AccountActions::notices);
		s.on("mobileBadgeAction.do", "loadLatestBadge", AccountActions::badge);
		s.on("updateApp", "", AccountActions::appVersion);
	}

	/** loginName, password (deviceId, appVersion, period): the User, whose elnUUID is a new session. */
	static Object login(Req r) {
		JSONObject user = ElnState.find(r.st.users, "userName", r.param("loginName"));
		if (user == null || !Objects.equals(user.getString("password"), r.param("password"))) {
			throw new Req.Refusal("用户名或密码错误");
		}
		String userId = user.getString("userId");
		List<JSONObject> logins = r.st.logins.computeIfAbsent(userId, k -> new ArrayList<JSONObject>());
		JSONObject session = new JSONObject();
		session.put("userId", userId);
		session.put("lastLogin", logins.isEmpty() ? null : logins.get(logins.size() - 1).get("loginTime"));
		String token = UUID.randomUUID().toString().replace("-", "");
		r.st.sessions.put(token, session);

		JSONObject login = new JSONObject(true);
		login.put("loginTime", System.currentTimeMillis());
		login.put("deviceId", r.param("deviceId"));
		login.put("appVersion", r.param("appVersion"));
		if (!ElnState.isBlank(r.param("period"))) {
			login.put("period", Long.parseLong(r.param("period").trim()));
		}
		logins.add(login);

		JSONObject reply = r.st.userBrief(userId, r.base);
		reply.putAll(ElnState.pick(user, "email", "credits", "workId"));
		reply.put("elnUUID", token);
		return reply;
	}

	/** userName, email: mails a 6-digit code and returns the userId (a JSON string). */
	static Object requestForAuthCode(Req r) {
		JSONObject user = ElnState.get(r.st.users, "userName", r.param("userName"), "用户不存在");
		String email = r.param("email") == null ? "" : r.param("email").trim();
		if (!email.equalsIgnoreCase(user.getString("email"))) {
			throw new Req.Refusal("用户名与邮箱不匹配");
		}
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		r.st.authCodes.put(user.getString("userId"), code);
		System.out.println("ELN server stand-in: mail to " + email + ": 您的验证码是 " + code);
		return user.getString("userId");
	}

	/** userId, authCode, newPassword: only the code last mailed to that user is accepted, once. */
	static Object resetPassword(Req r) {
		String userId = r.param("userId");
		JSONObject user = ElnState.get(r.st.users, "userId", userId, "用户不存在");
		String code = r.st.authCodes.get(userId);
		if (code == null || !code.equals(r.param("authCode"))) {
			throw new Req.Refusal("验证码错误");
		}
		user.put("password", r.param("newPassword"));
		r.st.authCodes.remove(userId);
		return "";
	}

	/** oldPsw, newPsw for the session's user (the userId sent may be empty). */
	static Object updatePassword(Req r) {
		JSONObject user = r.user();
		if (!Objects.equals(user.getString("password"), r.param("oldPsw"))) {
			throw new Req.Refusal("原密码错误");
		}
		user.put("password", r.param("newPsw"));
		return "";
	}

	/** The notices by showOrder, each with its banner picture and a page for its text. */
	static Object notices(Req r) {
		List<JSONObject> reply = new ArrayList<JSONObject>();
		List<JSONObject> notices = new ArrayList<JSONObject>(r.st.notices);
		notices.sort(Comparator.comparing((JSONObject n) -> n.getIntValue("showOrder")));
		for (JSONObject notice : notices) {
			JSONObject view = ElnState.pick(notice, "id", "showOrder");
			view.put("imageUrl", r.base + "/fileserver/notice/" + notice.getString("id") + ".png");
			view.put("linkUrl", r.base + "/fileserver/notice/" + notice.getString("id") + ".html");
			reply.add(view);
		}
		return reply;
	}

	/**
	 * Counts of what is newer than the client's latest product, study, exam and survey times; new
	 * questions and topics by others are counted since the user's previous login.
	 */
	static Object badge(Req r) {
		String userId = r.userId();
		Long lastLogin = r.session().getLong("lastLogin");
		List<JSONObject> products = new ArrayList<JSONObject>(), studies = new ArrayList<JSONObject>();
		for (JSONObject course : r.st.courses) {
			("PRODUCT".equals(course.getString("type")) ? products : studies).add(course);
		}
		JSONObject badge = new JSONObject(true);
		badge.put("productCount", newer(products, "modifyDate", r.time("lastProductTime"), null));
		badge.put("studyCount", newer(studies, "modifyDate", r.time("lastStudyTime"), null));
		badge.put("examCount", newer(r.st.exams, "lastModifyTime", r.time("lastExamTime"), null));
		badge.put("surveyCount", newer(r.st.surveys, "lastModifyTime", r.time("lastSurveyTime"), null));
		badge.put("questionCount", newer(r.st.questions, "createTime", lastLogin, userId));
		badge.put("discussCount", newer(r.st.topics, "createTime", lastLogin, userId));
		return badge;
	}

	/** How many items have the date field after since (all when since is null), not made by exceptBy. */
	private static int newer(List<JSONObject> items, String dateKey, Long since, String exceptBy) {
		int count = 0;
		for (JSONObject item : items) {
			if ((since == null || item.getLongValue(dateKey) > since) && (exceptBy == null || !exceptBy.equals(item.getString("createBy")))) {
				count++;
			}
		}
		return count;
	}

	/** {version, updateUrl}. */
	static Object appVersion(Req r) {
		JSONObject reply = ElnState.pick(r.st.appVersion, "version");
		reply.put("updateUrl", r.base + "/fileserver/app/midh-" + r.st.appVersion.getString("version") + ".html");
		return reply;
	}
}
