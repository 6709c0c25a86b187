/*
 * Maps one survey to the ORMLite table research, keyed by id, and also carries the statistics the
 * server returns for it. Only fields marked @DatabaseField are stored. status, attendCount,
 * absentCount and questionList live only in memory, so a survey read back from the table has them
 * null or 0 until they are set. getStatusLabel turns status and the survey window into the label a
 * list shows.
 */
package com.galmetra.android.midh.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**调查问卷*/
@DatabaseTable(tableName = "research")
public class Research implements Serializable {

	@DatabaseField(id = true)
	private String id;

	/**问卷名称*/
	@DatabaseField
	private String name;

	/**问卷说明*/
	@DatabaseField
	private String description;

	/**开始时间*/
	@DatabaseField
	private Date startTime;

	/**结束时间*/
	@DatabaseField
	private Date endTime;

	/**最后修改时间*/
	@DatabaseField
	private Date lastModifyTime;

	/**用户的问卷状态：DEFAULT、CLIENT_SUBMIT、COMPLETE；本地存于user_research*/
	private String status;

	/**参加人数，统计结果*/
	private int attendCount;

	/**未参加人数，统计结果*/
	private int absentCount;

	/**各题的统计结果*/
	private List<ResearchQuestion> questionList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getLastModifyTime() {
		return lastModifyTime;
	}

	public void setLastModifyTime(Date lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getAttendCount() {
		return attendCount;
	}

	public void setAttendCount(int attendCount) {
		this.attendCount = attendCount;
	}

	public int getAbsentCount() {
		return absentCount;
	}

	public void setAbsentCount(int absentCount) {
		this.absentCount = absentCount;
	}

	/**
	 * Holds ResearchQuestion objects, whose optionPercent carries the statistics for each option.
	 * It is null unless set, even on a survey loaded from the table.
	 */
	public List<ResearchQuestion> getQuestionList() {
		return questionList;
	}

	public void setQuestionList(List<ResearchQuestion> questionList) {
		this.questionList = questionList;
	}

	/**
	 * 列表中的状态：CLIENT_SUBMIT（待上传）、COMPLETE（已完成），否则按问卷时间为NOT_START、
	 * ABSENT或PROGRESSING
	 */
	public String getStatusLabel() {
		// Both of these states are returned as they are. Any other value, including null and
		// DEFAULT, falls through to the time checks.
		if ("CLIENT_SUBMIT".equals(status) || "COMPLETE".equals(status)) {
			return status;
		}
		// A null startTime or endTime leaves that side open. At exactly startTime, before() is
		// false, so the survey already counts as PROGRESSING then.
		Date now = new Date();
		if (startTime != null && now.before(startTime)) {
			return "NOT_START";
		}
		if (endTime != null && now.after(endTime)) {
			return "ABSENT";
		}
		return "PROGRESSING";
	}
}
