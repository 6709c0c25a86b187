package com.galmetra.android.midh.api;

import com.galmetra.android.midh.model.Badge;

import java.util.Date;

/**
 * 徽章業務接口
  * <p Description:api>
  */
public interface BadgeService {
	/** 
	*@description: 查询最新的银章
	*@param lastProductTime
	*@param lastStudyTime
	* @param lastExamTime
	* @param lastSurveyTime
	*@return
	 */
	Badge loadLatestBadge(Date lastProductTime,Date lastStudyTime, Date lastExamTime, Date lastSurveyTime);
}
