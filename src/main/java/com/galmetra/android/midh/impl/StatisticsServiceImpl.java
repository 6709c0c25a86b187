/*
 * Builds a Statistics object filled with constant exam, study-resource and product-resource
 * counts, so the userId argument does not change the result.
 */
package com.galmetra.android.midh.impl;

import com.galmetra.android.midh.AbstractService;
import com.galmetra.android.midh.api.StatisticsService;
import com.galmetra.android.midh.model.Statistics;

/**
 * 用户全局统计信息业务实现类
 *
 */
public class StatisticsServiceImpl extends AbstractService implements
		StatisticsService {
	
	@Override
	public Statistics get(String userId) {
		Statistics statistics=new Statistics();
		statistics.setExamCount(2);
		statistics.setStudyResourceCount(12);
		statistics.setProductResourceCount(8);
		return statistics;
	}

}
