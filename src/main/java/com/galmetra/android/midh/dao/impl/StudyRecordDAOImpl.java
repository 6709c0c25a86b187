/*
 * Tracks how long the current user has studied each course in one StudyRecord per course and user.
 * saveStudyRecord adds new study time to that record and, when the course has a positive minimum
 * study time, recomputes the completion percent. batchAddRecord inserts server-sent records after
 * filling in the minimum time and a percent capped at 100 from the locally stored courses.
 * queryAll reads and clearUserStudyRecord deletes only the current user's records.
 */
package com.galmetra.android.midh.dao.impl;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.galmetra.android.midh.UserCache;
import com.galmetra.android.midh.dao.AbstractDAO;
import com.galmetra.android.midh.dao.StudyRecordDAO;
import com.galmetra.android.midh.model.Course;
import com.galmetra.android.midh.model.StudyRecord;
import com.galmetra.android.midh.util.MD5Generator;
import com.galmetra.android.midh.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;

public class StudyRecordDAOImpl  extends AbstractDAO implements StudyRecordDAO{

    private Dao<StudyRecord, String> studyRecordDao;
    private Dao<Course, String> courseDao;
	public StudyRecordDAOImpl(Context context) {
		super(context);
		try {
			studyRecordDao = createDao(context, StudyRecord.class);
            courseDao = createDao(context, Course.class);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "error create instance",e);
		}
	}

	@Override
	public void saveStudyRecord(String courseId, int studyTime) {
		// A blank courseId throws. A studyTime of zero or less writes nothing.
		if(StringUtils.isBlank(courseId)){
			throw new RuntimeException("courseId can not be empty");
		}
		if(studyTime > 0){
			try {
				Course course = courseDao.queryForId(courseId);
				// An unknown course throws RuntimeException, which the SQLException catch below
				// does not absorb.
				if(course == null){
                    throw new RuntimeException("no such course with courseId :"+courseId);
                }

				// The id is derived from course and user, so repeated calls for the same pair
				// always reach the same row.
				String recordId = MD5Generator.getHexMD5(courseId+getUserId());
				if(studyRecordDao.idExists(recordId)){
					StudyRecord record = studyRecordDao.queryForId(recordId);
					record.setLastModifyTime(new Date());
					record.setStudyTime(record.getStudyTime() + studyTime);
					// Without a positive minimum, the stored percent and minimum are left as they
					// were.
					if(course.getMinStudyTime() != null && course.getMinStudyTime() > 0){
						float percent = calPercent(record.getStudyTime(), course.getMinStudyTime());
						record.setStudyPercent(percent);
						record.setMinStudyTime(course.getMinStudyTime());
					}
					studyRecordDao.update(record);
				}else{
					StudyRecord record = new StudyRecord();
					record.setRecordId(recordId);
					record.setUserId(getUserId());
					record.setCourseId(courseId);
					record.setLastModifyTime(new Date());
					record.setStudyTime(studyTime);
					// For a new record the percent uses only this call's time: 900 against a
					// minimum of 60 gives 900*100/3600 = 25.
					if(course.getMinStudyTime() != null && course.getMinStudyTime() > 0){
						float percent = calPercent(record.getStudyTime(), course.getMinStudyTime());
						record.setStudyPercent(percent);
						record.setMinStudyTime(course.getMinStudyTime());
					}
					studyRecordDao.create(record);
				}
			} catch (SQLException e) {
				Log.e("ormlite", "error happens when saveStudyRecord .",e);
			}
		}
	}

	/**
	 * Divides studyTime by minStudyTime*60 and scales to a percent. 1800 against 60 gives 50. The
	 * result is not capped, so 7200 gives 200.
	 */
	private float calPercent(int studyTime, int minStudyTime){
		return ((float)studyTime)*100/(minStudyTime*60.0F);
	}
	@Override
	public List<StudyRecord> queryAll() {
		try {
			// Returns null when the query fails.
			return studyRecordDao.queryForEq("userId", getUserId());
		} catch (SQLException e) {
			Log.e("ormlite", "error happens when queryAll .",e);
		}
		return null;
	}

    /**
     * 清除用户学习的进度
     */
    @Override
    public void clearUserStudyRecord(){
        DeleteBuilder<StudyRecord, String> deleteBuilder = studyRecordDao.deleteBuilder();
        try {
            // Filters by UserCache.getUserId() rather than getUserId() from AbstractDAO.
            deleteBuilder.where().eq("userId",UserCache.getUserId());
            studyRecordDao.delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量更新课程的最小学习时长和学习完成度
     */
    @Override
    public void batchAddRecord(final List<StudyRecord> studyRecordList) {
        if(CollectionUtils.isEmpty(studyRecordList)){
            return;
        }

        try{
            // Loads all courses once into a map keyed by course id, so each record's lookup
            // happens in memory.
            List<Course> courseList = courseDao.queryForAll();
            if (courseList == null) {
                courseList = new ArrayList<Course>();
            }
            final Map<String, Course> courseMap = new HashMap<String, Course>();
            for (Course course : courseList) {
                courseMap.put(course.getCourseId(), course);
            }

            studyRecordDao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    for (StudyRecord studyRecord : studyRecordList) {
                        //更新课程最小学习时长和最小学习完成度
                        Course course = courseMap.get(studyRecord.getCourseId());
                        // A course without a minimum study time leaves the record as the server sent it.
                        if(course != null && course.getMinStudyTime() != null){
                            studyRecord.setMinStudyTime(course.getMinStudyTime());
                            // The products are computed in int before the float division, and the
                            // result is capped: 4500 against 60 gives 450000/3600 = 125, stored as
                            // 100.
                            studyRecord.setStudyPercent(Math.min((float)(studyRecord.getStudyTime()*100)/(course.getMinStudyTime()*60), 100));
                        }
                        // Every record is inserted as a new row. An exception stops the batch and
                        // is only printed.
                        studyRecordDao.create(studyRecord);
                    }
                    return null;
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
