/*
 * ORMLite-mapped record of a user's study of one course, stored in the "study_record" table and
 * keyed by recordId. Every field is a persisted column. The numeric fields are primitives, so
 * unset values are stored as zero rather than null.
 */
package com.galmetra.android.midh.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**学习记录实体类*/
@SuppressWarnings("serial")
@DatabaseTable(tableName = "study_record")
public class StudyRecord implements Serializable{
	
	/**主键*/
	@DatabaseField(id = true)
	private String recordId;
	
	/**用户Id*/
	@DatabaseField
	private String userId;
	
	/**课程Id*/
	@DatabaseField
	private String courseId;
	
	/**学习时长*/
	@DatabaseField
	private int studyTime;
	
	/**最小学习时间*/
	@DatabaseField
	private int minStudyTime;
	
	/**学习百分比*/
	@DatabaseField
	private float studyPercent;
	
	/**最新修改时间*/
	@DatabaseField
	private Date lastModifyTime;
	
	
	/**
	 * @param recordId
	 */
	public void setRecordId(String recordId) {
		// Primary key with no generated value, so it must be set before the record is created in
		// the table.
		this.recordId = recordId;
	}
	/**
	 * @return recordId
	 */
	public String getRecordId() {
		return recordId;
	}
	/**
	 * @param userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * @return userId
	 */
	public String getUserId() {
		return userId;
	}
	/**
	 * @param courseId
	 */
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	/**
	 * @return courseId
	 */
	public String getCourseId() {
		return courseId;
	}
	/**
	 * @param studyTime
	 */
	public void setStudyTime(int studyTime) {
		// Accepts any int; no range or unit check is applied here.
		this.studyTime = studyTime;
	}
	/**
	 * @return studyTime
	 */
	public int getStudyTime() {
		return studyTime;
	}
	/**
	 * @param lastModifyTime
	 */
	public void setLastModifyTime(Date lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}
	/**
	 * @return lastModifyTime
	 */
	public Date getLastModifyTime() {
		return lastModifyTime;
	}
	/**
	 * Primitive float, so a record that was never updated reads 0 rather than null.
	 */
	public float getStudyPercent() {
		return studyPercent;
	}
	public void setStudyPercent(float studyPercent) {
		this.studyPercent = studyPercent;
	}
	/**
	 * Primitive int defaulting to 0; nothing here compares it with studyTime.
	 */
	public int getMinStudyTime() {
		return minStudyTime;
	}
	public void setMinStudyTime(int minStudyTime) {
		this.minStudyTime = minStudyTime;
	}
	
}
