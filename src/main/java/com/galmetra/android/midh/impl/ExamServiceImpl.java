/*
 * Loads exam questions, synchronises the client's exam list and submits answers, for standalone
 * and course exams. Requests carry string parameters, with lists serialised to JSON, and go
 * through the inherited post helpers. syncExam routes through postForSyncResult, which copies the
 * server's map of exam lists into a SyncResult. The two submit methods send nothing when they get
 * no answers.
 */
package com.galmetra.android.midh.impl;

import com.alibaba.fastjson.JSON;
import com.galmetra.android.midh.AbstractService;
import com.galmetra.android.midh.api.ExamService;
import com.galmetra.android.midh.model.Exam;
import com.galmetra.android.midh.model.ExamQuestion;
import com.galmetra.android.midh.model.SyncResult;
import com.galmetra.android.midh.model.UserExam;
import com.galmetra.android.midh.model.UserExamDetail;
import com.galmetra.android.midh.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 考试相关
 */
public class ExamServiceImpl extends AbstractService implements ExamService {

    @Override
    public List<ExamQuestion> loadExamQuestion(String examId) {
        String action = "/mobileExamInfo.do?method=loadExamQuestion";
        Map<String, String> params = new HashMap<String, String>();
        params.put("examId", examId);
        return postForList(ExamQuestion.class, getUrl(action), params);
    }

    @Override
    public SyncResult<Exam> syncExam(List<Exam> clientExams) {
        String action = "/mobileExamInfo.do?method=syncExam";
        // Null is swapped for an empty list, so "clientExams" always holds a JSON array.
        if (clientExams == null) {
            clientExams = new ArrayList<Exam>();
        }
        String clientExamsJson = JSON.toJSONString(clientExams);
        Map<String, String> params = new HashMap<String, String>();
        params.put("clientExams", clientExamsJson);
        return postForSyncResult(getUrl(action), params);
    }

    /**
     * Copies only the "addList", "updateList" and "deleteList" entries. Missing keys keep
     * SyncResult defaults, and a null or empty map gives an empty SyncResult, never null.
     */
    private SyncResult<Exam> postForSyncResult(String getUrl,
            Map<String, String> params) {
        Map<String, List<Exam>> result = postForExamListMap(getUrl, params);
        SyncResult<Exam> syncResult = new SyncResult<Exam>();
        if (MapUtils.isNotEmpty(result)) {
            if (result.containsKey("addList")) {
                syncResult.setAddList(result.get("addList"));
            }
            if (result.containsKey("updateList")) {
                syncResult.setUpdateList(result.get("updateList"));
            }
            if (result.containsKey("deleteList")) {
                syncResult.setDeleteList(result.get("deleteList"));
            }
        }
        return syncResult;
    }

    @Override
    public void submitExam(List<UserExamDetail> userExamDetails) {
        // When the project's CollectionUtils.isEmpty reports the list empty, the method returns
        // without making any request.
        if (!CollectionUtils.isEmpty(userExamDetails)) {
            String action = "/mobileExamInfo.do?method=submitExam";
            String userExamDetailsJson = JSON.toJSONString(userExamDetails);
            Map<String, String> params = new HashMap<String, String>();
            params.put("examDetails", userExamDetailsJson);
            post(getUrl(action), params);
        }
    }

    @Override
    public List<ExamQuestion> loadCourseExamQuestion(String courseId) {
        String action = "/mobileExamInfo.do?method=loadCourseExamQuestion";
        Map<String, String> params = new HashMap<String, String>();
        params.put("courseId", courseId);
        return postForList(ExamQuestion.class, getUrl(action), params);
    }

    /**
     * Uses the same "examDetails" key and empty-list guard as submitExam. Only the action method
     * differs.
     */
    @Override
    public void submitCourseExam(List<UserExamDetail> userExamDetails) {
        if (!CollectionUtils.isEmpty(userExamDetails)) {
            String action = "/mobileExamInfo.do?method=submitCourseExam";
            String userExamDetailsJson = JSON.toJSONString(userExamDetails);
            Map<String, String> params = new HashMap<String, String>();
            params.put("examDetails", userExamDetailsJson);
            post(getUrl(action), params);
        }

    }

    @Override
    public List<UserExam> loadUserExam() {
        final String action = "/mobileExamInfo.do?method=loadUserExam";
        // No parameters are sent, so the map is null.
        return postForList(UserExam.class, getUrl(action), null);
    }

}
