package com.galmetra.android.midh.api;

import com.galmetra.android.midh.model.Research;
import com.galmetra.android.midh.model.ResearchQuestion;
import com.galmetra.android.midh.model.SyncResult;
import com.galmetra.android.midh.model.UserResearchDetail;

import java.util.List;

/**
 * 
 *<p Description:api>
 */
public interface ResearchService {
	
	/** 
	 *@description: 同步调研信息
	*@param researchs
	*@return
	 */
	SyncResult<Research> syncResearch(List<Research> researchs);
	
	/** 
	 *@description: 加载调研问题列表
	* @param researchId
	*@return
	 */
	List<ResearchQuestion> loadResearchQuestions(String researchId);
	
	/** 
	 *@description: 加载调研信息，带出题目列表和选项列表
	*@param researchId
	 */
	Research loadResearchStatistics(String researchId);
	
	/**
	 * @description: 提交调研
	 * @param userResearchDetails 用户调查问题详情的List
	 */
	void submitResearch(List<UserResearchDetail> userResearchDetails);
	
}
