/*
 * Serializable holder of four integer counts with plain getters and setters and no validation.
 * Every count starts at zero and accepts any int, negative values included.
 */
package com.galmetra.android.midh.model;

import java.io.Serializable;

/**统计*/
public class Statistics implements Serializable{

	/** 产品资源数量 */
	private int productResourceCount;

	/** 考试数量 */
	private int examCount;

	/** 问卷数量 */
	private int surveyCount;

	/** 存在的学习资源的数量 */
	private int studyResourceCount;
	
	
	/**获取产品资源的数量*/
	public int getProductResourceCount() {
		return productResourceCount;
	}
	/**设置产品资源数量*/
	public void setProductResourceCount(int productResourceCount) {
		this.productResourceCount = productResourceCount;
	}
	/**获取考试的数量*/
	public int getExamCount() {
		return examCount;
	}
	/**设置考试的数量*/
	public void setExamCount(int examCount) {
		this.examCount = examCount;
	}
	/**获取问卷的数量*/
	public int getSurveyCount() {
		return surveyCount;
	}
	/**设置问卷的数量*/
	public void setSurveyCount(int surveyCount) {
		this.surveyCount = surveyCount;
	}
	/**获取学习资源的数量*/
	public int getStudyResourceCount() {
		return studyResourceCount;
	}
	/**设置学习资源的数量*/
	public void setStudyResourceCount(int studyResourceCount) {
		this.studyResourceCount = studyResourceCount;
	}

}
