package com.galmetra.android.midh.api;

import com.galmetra.android.midh.model.Statistics;

/**
 * 统计接口
 */
public interface StatisticsService {
	/**
	 * 加载某个用户的统计结果
	 * @param userId ，null则加载当前用户
	 * @return
	 */
	Statistics get(String userId);

}
