/*
 * Moves study records between this client and the server. synRecord posts the given records as one
 * JSON array form parameter. downloadRecord fetches the user's records and rewrites the local
 * SQLite copy with them. Both build the request address with the inherited getUrl helper.
 */
package com.galmetra.android.midh.impl;

import com.alibaba.fastjson.JSON;
import com.galmetra.android.midh.AbstractService;
import com.galmetra.android.midh.MainApplication;
import com.galmetra.android.midh.api.StudyRecordService;
import com.galmetra.android.midh.dao.StudyRecordDAO;
import com.galmetra.android.midh.dao.impl.StudyRecordDAOImpl;
import com.galmetra.android.midh.model.StudyRecord;
import com.galmetra.android.midh.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户学习记录业务实现类
 */
public class StudyRecordServiceImpl extends AbstractService implements StudyRecordService {

	/**
	 * 同步学习记录
	 */
	@Override
	public void synRecord(List<StudyRecord> clientRecordList) {
		String api = "/mobileCourseSync.do?method=syncStudyRecord";
		// A null list is sent as an empty JSON array, so the studyRecordList parameter is always
		// present in the request.
		String recordListJson = JSON.toJSONString((clientRecordList==null?new ArrayList<StudyRecord>():clientRecordList));
		Map<String,String> parameters=new HashMap<String,String>();
		parameters.put("studyRecordList",recordListJson);
		post(getUrl(api), parameters);
	}

	/**
	 * 更新全局用户学习记录到客户端SQLITE DB
	 */
	@Override
	public void downloadRecord() {
		List<StudyRecord> recordListFromServer = postForList(StudyRecord.class,getUrl("/mobileCourseSync.do?method=pushUserStudyRecord"), null);
		// An empty or missing server list leaves local records untouched; otherwise the local
		// records are cleared before the batch insert, so they are replaced rather than merged.
		if (CollectionUtils.isNotEmpty(recordListFromServer)) {
			StudyRecordDAO studyRecordDAO = new StudyRecordDAOImpl(MainApplication.GLOBAL_CONTEXT);
			studyRecordDAO.clearUserStudyRecord();
			studyRecordDAO.batchAddRecord(recordListFromServer);
		}
	}
}
