// Server stand-in for the app's tests and README run: product and study courses, their download
// zips and the users' study records (mobileCourseSync.do).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class CourseActions {

	/** A fixed entry time keeps each zip's bytes, and so its size, the same on every build. */
	private static final long ZIP_TIME = 946684800000L;

	static void register(ElnServer s) {
		s.on("mobileCourseSync.do", "syncProductCourse", r -> sync(r, "PRODUCT", "productCourseList"));
		s.on("mobileCourseSync.do", "syncStudyCourse", r -> sync(r, "STUDY", "studyCourseList"));
		s.on("mobileCourseSync.do", "addCourseDownloadCount", CourseActions::addDownloadCount);
		s.on("mobileCourseSync.do", "syncStudyRecord", CourseActions::syncStudyRecord);
		s.on("mobileCourseSync.do", "pushUserStudyRecord", CourseActions::pushUserStudyRecord);
	}

	/**
	 * The client's courses of the type against the server's: new ones to add, those whose
	 * modifyDate or file URL differ to update (fileUrlChanged when the file itself is another),
	 * the ones gone to delete.
	 */
	static Object sync(Req r, String type, String param) {
		List<JSONObject> server = new ArrayList<JSONObject>();
		for (JSONObject course : r.st.courses) {
			if (type.equals(course.getString("type"))) {
				server.add(view(course, r.base));
			}
		}
		return ElnState.syncLists(server, r.list(param), "courseId", (old, now) -> {
			String oldFile = old.getString("fileName") == null ? "" : old.getString("fileName");
			now.put("fileUrlChanged", !oldFile.endsWith("/" + fileOf(now.getString("fileName"))));
			return !Objects.equals(ElnState.time(old, "modifyDate"), now.getLong("modifyDate"))
					|| !oldFile.equals(now.getString("fileName"));
		}, "courseId", "fileName");
	}

	/** A course as the app stores it; fileName is the download URL of its zip. */
	private static JSONObject view(JSONObject course, String base) {
		JSONObject view = ElnState.pick(course, "courseId", "name", "productSeries", "onlineTime", "createTime",
				"modifyDate", "minStudyTime", "period", "score", "needExam", "passScore", "answerPaperTime", "productStatus");
		view.put("thumbnail", base + "/fileserver/cover/" + course.getString("courseId") + ".png");
		view.put("fileName", base + "/fileserver/part/courseinfo/" + course.getString("file") + ".zip");
		view.put("fileSize", zip(course).length);
		view.put("studyPercent", 0);
		return view;
	}

	private static String fileOf(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** The course's zip: <file>.html, a page made from the course data. */
	static byte[] zip(JSONObject course) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + course.getString("name")
				+ "</title></head><body><h1>" + course.getString("name") + "</h1><p>" + course.getString("productSeries")
				+ "</p><p>" + course.getString("description") + "</p><p>建议学习时长：" + course.getString("minStudyTime")
				+ " 分钟</p></body></html>";
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			ZipEntry entry = new ZipEntry(course.getString("file") + ".html");
			entry.setTime(ZIP_TIME);
			zip.putNextEntry(entry);
			zip.write(page.getBytes(StandardCharsets.UTF_8));
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static Object addDownloadCount(Req r) {
		JSONObject course = ElnState.get(r.st.courses, "courseId", r.param("courseId"), "课程不存在");
		course.put("downloadCount", course.getIntValue("downloadCount") + 1);
		return "";
	}

	/** Keeps the user's records as sent (the studyTime is the client's total), one per course. */
	static Object syncStudyRecord(Req r) {
		String userId = r.userId();
		Map<String, JSONObject> records = r.st.studyRecords.computeIfAbsent(userId, k -> new HashMap<String, JSONObject>());
		for (JSONObject sent : r.list("studyRecordList")) {
			if (!ElnState.isBlank(sent.getString("courseId"))) {
				JSONObject record = ElnState.pick(sent, "recordId", "courseId", "studyTime", "minStudyTime", "studyPercent");
				record.put("userId", userId);
				record.put("lastModifyTime", ElnState.time(sent, "lastModifyTime"));
				records.put(sent.getString("courseId"), record);
			}
		}
		return "";
	}

	static Object pushUserStudyRecord(Req r) {
		Map<String, JSONObject> records = r.st.studyRecords.get(r.userId());
		return records == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(records.values());
	}
}
