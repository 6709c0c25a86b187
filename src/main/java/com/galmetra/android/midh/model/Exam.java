/*
 * Describes one exam as an ORMLite row of the table exam, keyed by examId, and as the Serializable
 * object handed around the app. Besides plain accessors, it derives three values from the stored
 * fields: the time limit in milliseconds, whether the score passes, and a status label built from
 * status, score and the current time. score starts at -1, so a new exam reads as having no result
 * until a score is set.
 */
package com.galmetra.android.midh.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**考试*/
@DatabaseTable(tableName = "exam")
public class Exam implements Serializable {

	/**考试id*/
	@DatabaseField(id = true)
	private String examId;

	/**考试名称*/
	@DatabaseField
	private String examName;

	/**考试说明*/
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

	/**考试时长（分钟），0表示不限时*/
	@DatabaseField
	private int timeLimit;

	/**总分*/
	@DatabaseField
	private int totalScore;

	/**及格率（百分比）*/
	@DatabaseField
	private int passRate;

	/**学分*/
	@DatabaseField
	private int studyScore;

	/**是否可查看答卷，0表示不可*/
	@DatabaseField
	private int viewAnswer;

	/**用户的考试状态：DEFAULT、CLIENT_SUBMIT、CALCULATING、COMPLETE*/
	@DatabaseField
	private String status;

	/**考试得分，-1表示没有成绩*/
	@DatabaseField
	private int score = -1;

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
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

	public int getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}

	/**
	 * Multiplying by 60L first makes the arithmetic long, so large limits stay in range. For
	 * example, 90 minutes gives 90*60*1000 = 5,400,000 ms, and the unlimited value 0 gives 0.
	 */
	public long getTimeLimitAsMilliscond() {
		return timeLimit * 60L * 1000L;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public int getPassRate() {
		return passRate;
	}

	public void setPassRate(int passRate) {
		this.passRate = passRate;
	}

	public int getStudyScore() {
		return studyScore;
	}

	public void setStudyScore(int studyScore) {
		this.studyScore = studyScore;
	}

	public int getViewAnswer() {
		return viewAnswer;
	}

	public void setViewAnswer(int viewAnswer) {
		this.viewAnswer = viewAnswer;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * 是否及格：得分不低于总分乘及格率
	 */
	public boolean examPassed() {
		// Compares whole numbers instead of dividing. With totalScore 100 and passRate 60, a score
		// of 60 gives 6000 >= 6000 and passes, while 59 gives 5900 and fails. The score >= 0 test
		// keeps the no-result value -1 from counting as a score.
		return score >= 0 && score * 100 >= totalScore * passRate;
	}

	/**
	 * 列表中的状态：CLIENT_SUBMIT（待上传）、COMPLETE（有成绩）、CALCULATING（评卷中），
	 * 否则按考试时间为NOT_START、ABSENT或PROGRESSING
	 */
	public String getStatusLabel() {
		// The order of checks matters. A pending local submission wins even when a score is set.
		// Next, any score of 0 or more shows COMPLETE. Only when there is no score does a server
		// status of COMPLETE or CALCULATING show as CALCULATING.
		if ("CLIENT_SUBMIT".equals(status)) {
			return "CLIENT_SUBMIT";
		}
		if (score >= 0) {
			return "COMPLETE";
		}
		if ("COMPLETE".equals(status) || "CALCULATING".equals(status)) {
			return "CALCULATING";
		}
		// Only when no status check applied does the exam window decide. A null startTime or
		// endTime leaves that side open, so an exam with both null is PROGRESSING.
		Date now = new Date();
		if (startTime != null && now.before(startTime)) {
			return "NOT_START";
		}
		// At exactly endTime, after() is false, so the exam still counts as PROGRESSING at that
		// instant.
		if (endTime != null && now.after(endTime)) {
			return "ABSENT";
		}
		return "PROGRESSING";
	}
}
