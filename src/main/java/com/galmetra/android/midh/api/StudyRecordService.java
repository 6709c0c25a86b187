package com.galmetra.android.midh.api;

import com.galmetra.android.midh.model.StudyRecord;

import java.util.List;

/**
 * 
 *<p Description:api>
 */
public interface StudyRecordService {
	
	/** 
	 * @description: 下载学习记录
	 */
	void downloadRecord();
	
	/** 
	 *@description: 同步学习记录
	*@param records
	 */
	void synRecord(List<StudyRecord> records);
}
