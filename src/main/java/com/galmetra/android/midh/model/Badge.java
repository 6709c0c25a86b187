/*
 * Plain holder of per-category integer counts, each exposed through a getter and a setter with no
 * checks. Unset counts read as zero and negative values pass through unchanged.
 */
package com.galmetra.android.midh.model;

/**气泡*/
public class Badge {

	/**学习的数量*/
	private int studyCount;
	/**考试的数量*/
	private int examCount;
	/**调查的数量*/
	private int surveyCount;
	/**问题的数量*/
	private int questionCount;
	/**讨论的数量*/
	private int discussCount;
	/**产品的数量*/
	private int productCount;
	
	
	/**获取讨论的数量*/
	public int getDiscussCount() {
		return discussCount;
	}
	/**设置讨论的数量*/
	public void setDiscussCount(int discussCount) {
		this.discussCount = discussCount;
	}
	/**获取考试的数量*/
	public int getExamCount() {
		return examCount;
	}
	/**设置考试的数量*/
	public void setExamCount(int examCount) {
		this.examCount = examCount;
	}
	/**获取产品的数量*/
	public int getProductCount() {
		return productCount;
	}
	/**设置产品的数量*/
	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}
	/**获取问题的数量*/
	public int getQuestionCount() {
		return questionCount;
	}
	/**设置问题的数量*/
	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}
	/**获取学习的数量*/
	public int getStudyCount() {
		return studyCount;
	}
	/**设置学习的数量*/
	public void setStudyCount(int studyCount) {
		this.studyCount = studyCount;
	}
	/**获取调查的数量*/
	public int getSurveyCount() {
		return surveyCount;
	}
	/**设置调查的数量*/
	public void setSurveyCount(int surveyCount) {
		this.surveyCount = surveyCount;
	}

}
