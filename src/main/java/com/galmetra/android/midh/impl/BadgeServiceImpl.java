/*
 * Fetches the latest Badge by posting four reference timestamps to the badge endpoint. Each
 * timestamp is sent as its own form parameter, and the reply is mapped straight to a Badge.
 */
package com.galmetra.android.midh.impl;

import com.alibaba.fastjson.JSON;
import com.galmetra.android.midh.AbstractService;
import com.galmetra.android.midh.api.BadgeService;
import com.galmetra.android.midh.model.Badge;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BadgeServiceImpl extends AbstractService implements BadgeService {

	@Override
	public Badge loadLatestBadge(Date lastProductTime, Date lastStudyTime,
			Date lastExamTime, Date lastSurveyTime) {
		String action = "/mobileBadgeAction.do?method=loadLatestBadge";
		Map<String, String> params = new HashMap<String, String>();
		// Each Date is turned into JSON text by fastjson before it is put in the map, so the
		// server receives fastjson's Date encoding rather than the raw value.
		params.put("lastProductTime", JSON.toJSONString(lastProductTime));
		params.put("lastStudyTime", JSON.toJSONString(lastStudyTime));
		params.put("lastExamTime", JSON.toJSONString(lastExamTime));
		params.put("lastSurveyTime", JSON.toJSONString(lastSurveyTime));
		return postForObject(Badge.class, getUrl(action), params);
	}

}
