/*
 * Synchronises product and study course lists with the server and records course downloads. Both
 * sync methods serialise the client list to JSON under their own parameter name and post it to an
 * action path. They then pass through postForSyncResult, which turns the server's map of course
 * lists into a SyncResult. The download count call posts a single id and ignores any reply.
 */
package com.galmetra.android.midh.impl;

import com.alibaba.fastjson.JSON;
import com.galmetra.android.midh.AbstractService;
import com.galmetra.android.midh.api.CourseService;
import com.galmetra.android.midh.model.Course;
import com.galmetra.android.midh.model.SyncResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/** 
 * 培训项目和在线课程
 */
public class CourseServiceImpl extends AbstractService implements CourseService{


	@Override
	public SyncResult<Course> syncProductCourse(List<Course> productCourseList) {
		String action = "/mobileCourseSync.do?method=syncProductCourse";
		// A null list is replaced with an empty one, so the server always receives a JSON array
		// ("[]" at minimum) instead of a missing parameter.
		if(productCourseList == null) {
			productCourseList = new ArrayList<Course>();
		}
		String productCourseListJson = JSON.toJSONString(productCourseList);
		Map<String, String> params = new HashMap<String, String>();
		params.put("productCourseList", productCourseListJson);
		return postForSyncResult(getUrl(action), params);
	}

	@Override
	public SyncResult<Course> syncStudyCourse(List<Course> studyCourseList) {
		String action = "/mobileCourseSync.do?method=syncStudyCourse";
		if(studyCourseList == null) {
			studyCourseList = new ArrayList<Course>();
		}
		String studyCourseListJson = JSON.toJSONString(studyCourseList);
		Map<String, String> params = new HashMap<String, String>();
		params.put("studyCourseList", studyCourseListJson);
		return postForSyncResult(getUrl(action), params);
	}
	
	/**
	 * Shared by both sync methods. Only the keys "addList", "updateList" and "deleteList" are
	 * copied, so any other keys in the reply are ignored. A key that is absent leaves that part of
	 * the SyncResult at its default. A null or empty reply map (MapUtils.isNotEmpty is false for
	 * both) yields an empty SyncResult rather than null.
	 */
	private SyncResult<Course> postForSyncResult(String getUrl,
			Map<String, String> params) {
		Map<String, List<Course>> result = postForCourseListMap(getUrl, params);
		SyncResult<Course> syncResult = new SyncResult<Course>();
		if(MapUtils.isNotEmpty(result)) {
			if(result.containsKey("addList")) {
				syncResult.setAddList(result.get("addList"));
			}
			if(result.containsKey("updateList")) {
				syncResult.setUpdateList(result.get("updateList"));
			}
			if(result.containsKey("deleteList")) {
				syncResult.setDeleteList(result.get("deleteList"));
			}
		}
		return syncResult;
	}

	@Override
	public void addCourseDownloadCount(String courseId) {
		String action = "/mobileCourseSync.do?method=addCourseDownloadCount";
		Map<String, String> params = new HashMap<String, String>();
		params.put("courseId", courseId);
		// Fire-and-forget: post is used, so nothing from the reply is read or returned.
		post(getUrl(action), params);
	}

}
