/*
 * ORMLite-mapped course entity stored in the "course" table and keyed by courseId. Fields without
 * @DatabaseField (didSubmit, fileUrlChanged, actualScore, submitCount, examPassed) are not
 * persisted by ORMLite and live only in memory. Publish year and month are derived lazily from
 * onlineTime or createTime depending on type, then cached in their fields. Exam state comes from
 * submitCount and examPassed: getDidSubmit and needSecondExam compute their answers from these
 * rather than from stored flags.
 */
package com.galmetra.android.midh.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**课程*/
@DatabaseTable(tableName = "course")
public class Course implements Serializable {
	
	/**
	 * 课程id
	 */
	@DatabaseField(id = true)
	private String courseId;

	/**
	 * 课程名称
	 */
	@DatabaseField(canBeNull = false)
	private String name;

	/**
	 * 课程时长
	 */
	@DatabaseField
	private Float period;

	/**
	 * 总分数
	 */
	@DatabaseField
	private Integer score;
	
	/**
	 * 最小学习时长
	 */
	@DatabaseField
	private Integer minStudyTime;

	/**
	 * 缩略图
	 */
	@DatabaseField
	private String thumbnail;

	/**
	 * 上线时间
	 */
	@DatabaseField
	private Date onlineTime;

	/**
	 * 出版年
	 */
	@DatabaseField
	private Integer publishYear;

	/**
	 * 阶段状态
	 */
	@DatabaseField
	private String productStatus;

	/**
	 * 创建时间
	 */
	@DatabaseField
	private Date createTime;

	/**
	 * 出版月
	 */
	@DatabaseField
	private Integer publishMonth;

	/**
	 * 下载状态
	 */
	@DatabaseField
	private String downloadStatus;

	/**
	 * 资源类型
	 */
	@DatabaseField
	private String type;

	/**
	 * 更新时间
	 */
	@DatabaseField
	private Date modifyDate;

	/**
	 * 课程SCORM文件名
	 */
	@DatabaseField
	private String fileName;
	
	/**
	 * 是否需要考试
	 */
	@DatabaseField
	private String needExam;
	
	/**
	 * 是否考过试
	 */
	private Boolean didSubmit;
	
	/**
	 * 产品英文标识：代表产品批次
	 */
	@DatabaseField
	private String productSeries;

	/**下载进度*/
	@DatabaseField
	private Float percent; 
	
	/**fileURL是否改变*/
	private Boolean fileUrlChanged;
	/**学习进度*/
	@DatabaseField
	private Float studyPercent;
	
	/**及格分数*/
	@DatabaseField
	private Integer passScore;
	
	/**考试得分*/
	private int actualScore;
	
	/**考卷提交次数***/
    private int submitCount;
    
    /**
     * Boxed Long, so an unknown size stays null instead of zero.
     */
    @DatabaseField
	private Long fileSize;
    
    /**
     * 考试时间
     */
    @DatabaseField
    private Integer answerPaperTime;
    
    //constructor
	public Course(String courseId,String name,Float period,Integer score,String thumbnail,Date createTime,Date modifyDate,String fileName) {
		// Sets only the listed fields; every other boxed field stays null and every primitive
		// stays zero.
		super();
		this.courseId = courseId;
		this.name = name;
		this.period = period;
		this.score = score;
		this.thumbnail = thumbnail;
		this.createTime = createTime;
		this.modifyDate = modifyDate;
		this.fileName = fileName;
	}

	/**
	 * ORMLite builds rows through a no-argument constructor, so this one must remain.
	 */
	public Course() {
		super();
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Float getPeriod() {
		return period;
	}

	public void setPeriod(Float period) {
		this.period = period;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public Integer getMinStudyTime() {
		return minStudyTime;
	}

	public void setMinStudyTime(Integer minStudyTime) {
		this.minStudyTime = minStudyTime;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public Date getOnlineTime() {
		return onlineTime;
	}

	public void setOnlineTime(Date onlineTime) {
		this.onlineTime = onlineTime;
	}

	public Integer getPublishYear() {
		// Lazily derives the year and caches it in the field. Later changes to type or dates have
		// no effect until setPublishYear(null) clears the cache.
		if (publishYear == null) {
			Calendar ca = Calendar.getInstance();
			// Only "PRODUCT" with onlineTime or "STUDY" with createTime yields a year; any other
			// type or a null date leaves the result null.
			if ("PRODUCT".equals(type) && onlineTime != null) {
				ca.setTime(onlineTime);
				publishYear = ca.get(Calendar.YEAR);
			} else if ("STUDY".equals(type) && createTime != null) {
				ca.setTime(createTime);
				publishYear = ca.get(Calendar.YEAR);
			}
		}
		return publishYear;
	}

	public void setPublishYear(Integer publishYear) {
		this.publishYear = publishYear;
	}
	
	public String getProductStatus() {
		return productStatus;
	}

	public void setProductStatus(String productStatus) {
		this.productStatus = productStatus;
	}
	
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}


	public Integer getPublishMonth() {
		if (publishMonth == null) {
			Calendar ca = Calendar.getInstance();
			if ("PRODUCT".equals(type) && onlineTime != null) {
				ca.setTime(onlineTime);
				// Calendar.MONTH is zero-based, so a date in March caches 2, not 3. As with the
				// year, the result is cached and stays null for other types or missing dates.
				publishMonth = ca.get(Calendar.MONTH);
			}  else if ("STUDY".equals(type) && createTime != null) {
				ca.setTime(createTime);
				publishMonth = ca.get(Calendar.MONTH);
			}
		}
		return publishMonth;
	}

	public void setPublishMonth(Integer publishMonth) {
		this.publishMonth = publishMonth;
	}

	public String getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(String downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Returns the same value as getFileName.
	 */
	public String getDownloadUrl(){
		return fileName;
	}

	
	public String getProductSeries() {
		return productSeries;
	}

	public void setProductSeries(String productSeries) {
		this.productSeries = productSeries;
	}


	public Float getPercent() {
		return percent;
	}

	public void setPercent(Float percent) {
		this.percent = percent;
	}

	public Boolean getFileUrlChanged() {
		return fileUrlChanged;
	}

	public void setFileUrlChanged(Boolean fileUrlChanged) {
		this.fileUrlChanged = fileUrlChanged;
	}
	
	public Float getStudyPercent() {
		return studyPercent;
	}

	public void setStudyPercent(Float studyPercent) {
		this.studyPercent = studyPercent;
	}

	public String getNeedExam() {
		return needExam;
	}

	public void setNeedExam(String needExam) {
		this.needExam = needExam;
	}
	
	public Boolean getDidSubmit() {
		// Derived from submitCount alone; the value stored by setDidSubmit is not read here.
		return submitCount > 0;
	}

	public void setDidSubmit(Boolean didSubmit) {
		this.didSubmit = didSubmit;
	}
	
	public Integer getPassScore() {
		return passScore;
	}

	public void setPassScore(Integer passScore) {
		this.passScore = passScore;
	}
	

	public int getActualScore() {
		return actualScore;
	}

	public void setActualScore(int actualScore) {
		this.actualScore = actualScore;
	}

    public int getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(int submitCount) {
        this.submitCount = submitCount;
    }
    
	public boolean needSecondExam() {
		// True only for exactly one submission that did not pass. Zero submissions or two or more
		// always give false, whatever examPassed is.
		return submitCount == 1 && !examPassed();
	}

  public boolean examPassed() {
    // Same value as isExamPassed; both read the in-memory examPassed flag.
    return examPassed;
  }

  /**
   * Not a database column; defaults to false until setExamPassed is called.
   */
  private boolean examPassed;

  public boolean isExamPassed() {
    return examPassed;
  }
  public void setExamPassed(boolean examPassed){
    this.examPassed = examPassed;
  }
  
    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }
    
    /**
     * Boxed Integer, so a missing exam time stays null.
     */
    public Integer getAnswerPaperTime() {
        return answerPaperTime;
    }

    public void setAnswerPaperTime(Integer answerPaperTime) {
        this.answerPaperTime = answerPaperTime;
    }
}
