package com.galmetra.android.midh.dao;

import com.galmetra.android.midh.model.Research;
import com.galmetra.android.midh.model.ResearchQuestion;
import com.galmetra.android.midh.model.SyncResult;
import com.galmetra.android.midh.model.UserResearchDetail;

import java.util.Date;
import java.util.List;

/**
 * Survey store. Unlike exams, surveys have no calculating state, only default, client-submitted
 * and complete.
 */
public interface ResearchDAO {
	/**
	 * 以下状态用于标识问卷对象的状态，在提交问卷后需要及时更新该状态
	 */
	public static final String STATUS_DEFAULT = "DEFAULT";//默认状态，
	/**
	 * Set once the client submits. loadClientSubmitResearchCount counts the surveys still here
	 * that the server has not yet received.
	 */
	public static final String STATUS_CLIENT_SUBMIT = "CLIENT_SUBMIT";//客户端提交完成状态
	/**
	 * Final state, reached after the server has returned its data for the survey.
	 */
	public static final String STATUS_COMPLETE = "COMPLETE";//服务器返回数据，完成

	/**
	 * 将服务器同步找到的数据保存在本地
	 * 
	 * @param entity
	 *            数据实体
	 */
	public void sync(SyncResult<Research> entity);
	
	/**
	 * 查找所有数据
	 */
	public List<Research> queryAll();

	/**
	 * 提交问卷回答
	 */
	public List<UserResearchDetail> submit(String researchId);

	/**
	 * 根据问卷id获取该问卷的答案详情
	 * @param researchId
	 * @return
	 */
	public List<UserResearchDetail> loadResearchDetail(String researchId);

	/**
	 * 获取存于本地数据中最新的问卷时间
	 * @return
	 */
	public Date loadLatestResearchTime();
	
	/**
	 * 标识问卷结束
	 * @param researchId
     */
	public void submitResearch(String researchId, String status);

	/**
	 * 加载问卷列表
     * @return
	 */
	public List<Research> loadResearchList();

	/**
	 * 回答一道题
	 */
	public void answer(String researchId, String questionId,String ...answers);

	/**
	 * 加载问卷数据
     * @param researchId
	 */
	public Research loadResearch(String researchId);

	/**
	 * 存储问卷问题
	 * @param list
     */
	public void saveQuestions(List<ResearchQuestion> list);

	/**
	 * 加载问题
	 * @return
     */
	public List<ResearchQuestion> loadQuestions(String resId);

    /**
     * 查询该问卷的答案统计
     * @param resId
     * @return
     */
	public List<ExamStatistics> loadAnswerStatistics(String resId);
	
	/**
	 * 多少问卷未提交到服务器（STATUS_CLIENT_SUBMIT）
	 * @return
	 */
	public int loadClientSubmitResearchCount();
}
