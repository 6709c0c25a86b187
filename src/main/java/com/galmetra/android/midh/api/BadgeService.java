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
	*@param startDate 开始时间
	*@param endDate 结束时间
	* @param periodStartDate 
	* @param periodEndDate 
	*@return
	 */
	Badge loadLatestBadge(Date startDate,Date endDate, Date periodStartDate, Date periodEndDate);
}
