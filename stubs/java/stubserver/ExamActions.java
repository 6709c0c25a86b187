// Server stand-in for the app's tests and README run: exams and course quizzes (mobileExamInfo.do)
// and surveys (mobileCommonQuestionary.do), graded and counted per user.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class ExamActions {

	static void register(ElnServer s) {
		s.on("mobileExamInfo.do", "syncExam", ExamActions::syncExam);
		s.on("mobileExamInfo.do", "loadExamQuestion", r -> questions(exam(r, r.param("examId")), r.param("examId")));
		s.on("mobileExamInfo.do", "loadCourseExamQuestion", r -> questions(course(r, r.param("courseId")), r.param("courseId")));
		s.on("mobileExamInfo.do", "submitExam", r -> submit(r, false));
		s.on("mobileExamInfo.do", "submitCourseExam", r -> submit(r, true));
		s.on("mobileExamInfo.do", "loadUserExam", ExamActions::loadUserExam);
		s.on("mobileCommonQuestionary.do", "syncResearch", ExamActions::syncResearch);
		s.on("mobileCommonQuestionary.do", "loadResearchQuestions", ExamActions::loadResearchQuestions);
		s.on("mobileCommonQuestionary.do", "submitResearch", ExamActions::submitResearch);
		s.on("mobileCommonQuestionary.do", "loadResearchStatistics", ExamActions::loadResearchStatistics);
	}

	private static JSONObject exam(Req r, String examId) {
		return ElnState.get(r.st.exams, "examId", examId, "考试不存在");
	}

	private static JSONObject course(Req r, String courseId) {
		return ElnState.get(r.st.courses, "courseId", courseId, "课程不存在");
	}

	/** Options as the app reads them: one text joined by "$#*". */
	private static String options(JSONObject question) {
		return String.join("$#*", ElnState.ids(question, "options"));
	}

	/** An exam with the user's status (DEFAULT or COMPLETE) and score (-1 when none). */
	private static JSONObject examView(JSONObject exam, JSONObject result) {
		JSONObject view = ElnState.pick(exam, "examId", "examName", "description", "startTime", "endTime", "lastModifyTime",
				"timeLimit", "passRate", "studyScore", "viewAnswer");
		int total = 0;
		for (JSONObject question : ElnState.list(exam, "questions")) {
			total += question.getIntValue("score");
		}
		view.put("totalScore", total);
		view.put("status", result == null ? "DEFAULT" : result.getString("status"));
		view.put("score", result == null ? -1 : result.getIntValue("score"));
		return view;
	}

	/** Exams new to the client, and those whose time or the user's result changed. */
	static Object syncExam(Req r) {
		Map<String, JSONObject> results = r.st.resultsOf(r.userId());
		List<JSONObject> server = new ArrayList<JSONObject>();
		for (JSONObject exam : r.st.exams) {
			server.add(examView(exam, results.get(exam.getString("examId"))));
		}
		return ElnState.syncLists(server, r.list("clientExams"), "examId", (old, now) ->
				!Objects.equals(ElnState.time(old, "lastModifyTime"), now.getLong("lastModifyTime"))
						|| !now.getString("status").equals(old.getString("status") == null ? "DEFAULT" : old.getString("status"))
						|| now.getIntValue("score") != (old.get("score") == null ? -1 : old.getIntValue("score")),
				"examId");
	}

	/** The questions of an exam or a course quiz, each under examId (the courseId for a quiz). */
	private static List<JSONObject> questions(JSONObject owner, String examId) {
		List<JSONObject> reply = new ArrayList<JSONObject>();
		for (JSONObject question : ElnState.list(owner, "questions")) {
			JSONObject view = ElnState.pick(question, "questionId", "type", "titleContent", "answer", "score");
			view.put("examId", examId);
			view.put("optionContent", options(question));
			reply.add(view);
		}
		return reply;
	}

	/**
	 * Grades the answer sheet against the questions' answers and scores, and keeps the user's
	 * result (status COMPLETE, score, attempts). The exam or course comes from the sheet's examId.
	 */
	static Object submit(Req r, boolean courseQuiz) {
		String userId = r.userId();
		List<JSONObject> sheet = r.list("examDetails");
		if (sheet.isEmpty()) {
			throw new Req.Refusal("答卷为空");
		}
		String examId = sheet.get(0).getString("examId");
		JSONObject owner = courseQuiz ? course(r, examId) : exam(r, examId);
		Map<String, String> answers = new HashMap<String, String>();
		for (JSONObject detail : sheet) {
			answers.put(detail.getString("examQuestionId"), detail.getString("userAnswer"));
		}
		int score = 0;
		for (JSONObject question : ElnState.list(owner, "questions")) {
			if (sameAnswer(question.getString("answer"), answers.get(question.getString("questionId")))) {
				score += question.getIntValue("score");
			}
		}
		JSONObject result = r.st.resultsOf(userId).computeIfAbsent(examId, k -> new JSONObject(true));
		result.put("examId", examId);
		result.put("status", "COMPLETE");
		result.put("score", score);
		result.put("submitCount", result.getIntValue("submitCount") + 1);
		result.put("submitFlag", "1");
		result.put("answers", answers);
		return "";
	}

	/** Letters compare without their commas ("A,C," = "AC"); text answers without spaces. */
	private static boolean sameAnswer(String right, String given) {
		return right != null && given != null
				&& right.replaceAll("[,\\s]", "").equalsIgnoreCase(given.replaceAll("[,\\s]", ""));
	}

	/** The user's results with their questions and answers (a course quiz under its courseId). */
	static Object loadUserExam(Req r) {
		String userId = r.userId();
		List<JSONObject> reply = new ArrayList<JSONObject>();
		for (JSONObject result : r.st.resultsOf(userId).values()) {
			String examId = result.getString("examId");
			JSONObject owner = ElnState.find(r.st.exams, "examId", examId);
			List<JSONObject> questions = questions(owner != null ? owner : course(r, examId), examId);
			List<JSONObject> details = new ArrayList<JSONObject>();
			for (JSONObject question : questions) {
				JSONObject detail = new JSONObject(true);
				detail.put("userId", userId);
				detail.put("examId", examId);
				detail.put("examQuestionId", question.getString("questionId"));
				detail.put("questionType", question.getString("type"));
				detail.put("score", question.getIntValue("score"));
				detail.put("userAnswer", result.getJSONObject("answers").getString(question.getString("questionId")));
				details.add(detail);
			}
			JSONObject view = ElnState.pick(result, "examId", "score", "submitCount", "status", "submitFlag");
			view.put("examQuestions", questions);
			view.put("examDetailList", details);
			reply.add(view);
		}
		return reply;
	}

	// ---- surveys

	private static JSONObject survey(Req r, String researchId) {
		return ElnState.get(r.st.surveys, "id", researchId, "调查不存在");
	}

	/** Surveys new to the client or changed; each one the user has done comes back as COMPLETE every time. */
	static Object syncResearch(Req r) {
		String userId = r.userId();
		List<JSONObject> server = new ArrayList<JSONObject>();
		for (JSONObject survey : r.st.surveys) {
			JSONObject view = ElnState.pick(survey, "id", "name", "description", "startTime", "endTime", "lastModifyTime");
			view.put("status", r.st.answersOf(survey.getString("id")).containsKey(userId) ? "COMPLETE" : "DEFAULT");
			server.add(view);
		}
		return ElnState.syncLists(server, r.list("clientResearch"), "id", (old, now) -> "COMPLETE".equals(now.getString("status"))
				|| !Objects.equals(ElnState.time(old, "lastModifyTime"), now.getLong("lastModifyTime")), "id");
	}

	private static List<JSONObject> surveyQuestions(JSONObject survey) {
		List<JSONObject> reply = new ArrayList<JSONObject>();
		for (JSONObject question : ElnState.list(survey, "questions")) {
			JSONObject view = ElnState.pick(question, "questionId", "type", "titleContent");
			view.put("researchId", survey.getString("id"));
			view.put("optionContent", options(question));
			view.put("optionPercent", "");
			reply.add(view);
		}
		return reply;
	}

	static Object loadResearchQuestions(Req r) {
		return surveyQuestions(survey(r, r.param("researchId")));
	}

	/** Keeps the user's answers per survey; a new submission replaces the last one. */
	static Object submitResearch(Req r) {
		String userId = r.userId();
		Map<String, Map<String, String>> sheets = new HashMap<String, Map<String, String>>();
		for (JSONObject detail : r.list("userResearchDetails")) {
			survey(r, detail.getString("researchId"));
			sheets.computeIfAbsent(detail.getString("researchId"), k -> new HashMap<String, String>())
					.put(detail.getString("questionId"), detail.getString("answer"));
		}
		for (Map.Entry<String, Map<String, String>> sheet : sheets.entrySet()) {
			r.st.answersOf(sheet.getKey()).put(userId, sheet.getValue());
		}
		return "";
	}

	/** Who took part, and per choice question the share of them that chose each option ("20%,80%"). */
	static Object loadResearchStatistics(Req r) {
		JSONObject survey = survey(r, r.param("researchId"));
		Map<String, Map<String, String>> sheets = r.st.answersOf(survey.getString("id"));
		JSONObject reply = ElnState.pick(survey, "id", "name", "description", "startTime", "endTime", "lastModifyTime");
		reply.put("attendCount", sheets.size());
		reply.put("absentCount", Math.max(r.st.users.size() - sheets.size(), 0));
		List<JSONObject> questions = surveyQuestions(survey);
		for (JSONObject question : questions) {
			if ("6".equals(question.getString("type"))) {
				continue;
			}
			List<String> percents = new ArrayList<String>();
			for (int option = 0; option < question.getString("optionContent").split("\\$#\\*").length; option++) {
				int count = 0;
				for (Map<String, String> sheet : sheets.values()) {
					String answer = sheet.get(question.getString("questionId"));
					if (answer != null && Arrays.asList(answer.replace(" ", "").split(",")).contains(String.valueOf((char) ('A' + option)))) {
						count++;
					}
				}
				percents.add((sheets.isEmpty() ? 0 : Math.round(count * 100f / sheets.size())) + "%");
			}
			question.put("optionPercent", String.join(",", percents));
		}
		reply.put("questionList", questions);
		return reply;
	}
}
