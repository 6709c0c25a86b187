package com.galmetra.android.midh.dao;

import com.galmetra.android.midh.model.Exam;
import com.galmetra.android.midh.model.ExamQuestion;
import com.galmetra.android.midh.model.SyncResult;
import com.galmetra.android.midh.model.UserExam;
import com.galmetra.android.midh.model.UserExamDetail;

import java.util.Date;
import java.util.List;

/**
 * 考试
 * 
 *
 */
public interface ExamDAO {
	/**
	 * 以下状态用于标识考试对象的状态，在开始考试、提交考试后都需要及时更新该状态
	 */
	public static final String STATUS_DEFAULT = "DEFAULT";//默认状态，
	/**
	 * Set once the client has submitted. loadClientSubmitExamCount counts the exams still in this
	 * state that the server has not yet received.
	 */
	public static final String STATUS_CLIENT_SUBMIT = "CLIENT_SUBMIT";//客户端提交完成状态
	/**
	 * Final state, reached after the server has returned its data for the exam.
	 */
	public static final String STATUS_COMPLETE = "COMPLETE";//服务器返回数据，完成
	/**
	 * The client never sets this status itself: submit() stores COMPLETE, and an exam in COMPLETE
	 * without a score yet is shown as CALCULATING.
	 */
	public static final String STATUS_CALCULATING = "CALCULATING";//答题状态
	/**
	 * 获取存于本地数据中开始最新考试时间
	 * @return
	 */
	public Date loadLatestExamTime();
	
	/**
	 * 同步考试数据
	 * @param result exam class
	 */
	public void sync(SyncResult<Exam> result);
	
	/**
	 * 同步考试记录数据
	 */
	public void syncUserExam(List<UserExam> userExams);

    /**
     * 加载试卷列表
     * @return
     */
    public List<Exam> loadExamList();

	/**
	 * 加载一条试卷数据航
	 * @return
	 */
	public Exam loadExam(String examId);

	/**
	 * 加载试卷问题
	 * @return
	 */
	public List<ExamQuestion> loadExamQuestion(String examId);

	/**
	 * 查询该考试的答案数据统计，返回questionid,correctAnswer,userAnswer,type,status
     * @return
	 */
	public List<ExamStatistics> loadExamStatistics(String examId);
	/**
	 * 由于考试数据较大，因此不缓存在内存中，随用随取
	 * @return
	 */
	public List<Exam> queryAll();

	/**
	 * 存储考试问题
	 * @param list
	 */
	public void saveExamQuestion(List<ExamQuestion> list);

	/**
	 * 开始考试
	 * @param examId
	 */
	public void startExam(String examId);

	/**
	 * 回答一个问题，保存至本地数据库中
	 */
	public void answerQuestion(String examId, String questionId,String ... answers);

	/**
	 * 标识试卷提交完成
     * @param examId
     */
	public void submitExam(String examId, String status);

    /**
     * 客户端提交后，更新状态为STATUS_COMPLETE,等待服务器返回正确答案
     * @return
     */
    public List<UserExamDetail> submit(String examId);

	/**
	 * 统计答题结果
	 */
	public List<UserExamDetail> loadExamDetail(String examId);

    /**
     * 获取该用户的所有考试记录
     * 有可能获取到过期的考试信息
     * @return
     */
    public List<UserExam> queryAllUserExam();

	/**
	 * 存储剩余时间
	 * @param examId
	 * @param remainTime
	 */
	public void saveRemainingTime(String examId, long remainTime);
	
	/**
	 * 重新开始考试
	 */
	public void resetExam(String examId);
	
	/**
	 * 清空考试题信息
	 */
	public void clearExam(String examId);
	
	/**
	 * 多少考试未提交到服务器（STATUS_CLIENT_SUBMIT）
	 * @return
	 */
	public int loadClientSubmitExamCount();
	
	/**
	 * 获取试卷本地统计结果 第一项放正确答案 第二项放用户答案
	 * @param examId
	 * @return
	 */
	public List<String> loadAnswerStatistics(String examId);
	
	/**
	 * 课程考试提交
	 */
	public void submitCourseExam(String examId);
}
