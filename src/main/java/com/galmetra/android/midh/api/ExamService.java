package com.galmetra.android.midh.api;

import com.galmetra.android.midh.model.Exam;
import com.galmetra.android.midh.model.ExamQuestion;
import com.galmetra.android.midh.model.SyncResult;
import com.galmetra.android.midh.model.UserExam;
import com.galmetra.android.midh.model.UserExamDetail;

import java.util.List;

/**
 * Exam operations: syncing exam lists, loading questions by exam or by course, submitting answers
 * as a formal exam or as a course quiz, and reading the user's exam history.
 */
public interface ExamService {
	
	/**
	 * 同步考试
	 * @param exams
	 * @return
	 */
	SyncResult<Exam> syncExam(List<Exam> exams);
	
	/**
	 * 查询考试题目
	 * @param examId	考试ID
	 * @return			试题列表
	 */
	List<ExamQuestion> loadExamQuestion(String examId) ;
	
	/**
	 * 通过课程查询考试题目
	 * @param courseId	课程ID
	 * @return
	 */
	List<ExamQuestion> loadCourseExamQuestion(String courseId);
	
	/**
	 * 提交考试
	 * @param details	用户答题详细
	 */
	void submitExam(List<UserExamDetail> details);
	
	/**
	 * 提交测验
	 * @param details	用户答题详细
	 */
	void submitCourseExam(List<UserExamDetail> details);
	
	/**
	 * 查询用户考试记录
	 * @return
	 */
	List<UserExam> loadUserExam();
	
	
}
