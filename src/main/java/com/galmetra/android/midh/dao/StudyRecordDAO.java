package com.galmetra.android.midh.dao;

import com.galmetra.android.midh.model.StudyRecord;

import java.util.List;

/**
 * Study records per course activity. batchAddRecord ignores records already stored, so re-adding a
 * batch adds no duplicates.
 */
public interface StudyRecordDAO {
	/**
	 * 批量保存学习记录，如果有相同的，忽略
	 * 
	 * @param studyRecords
	 */
	public void batchAddRecord(List<StudyRecord> studyRecords);
	
	/**
	 * 查找所有数据
	 * @return
	 */
	public List<StudyRecord> queryAll();
	
	/**
	 * 保存学习记录
 	 * @param courseId 课程id
	 * @param studyTime 学习时长
     */
	public void saveStudyRecord(String courseId, int studyTime );
	
	/**
	 * 清空用户学习记录
	 */
	public void clearUserStudyRecord();
}
