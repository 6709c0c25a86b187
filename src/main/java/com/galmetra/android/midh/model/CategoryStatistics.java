/*
 * Pairs a question category name with its question count and a type, all as plain mutable fields
 * with no logic.
 */
package com.galmetra.android.midh.model;

/**问答分类及其问题数*/
public class CategoryStatistics {

	/**分类名称*/
	private String categoryName;

	/**问题数*/
	private int questionCount;

	/**分类类型：PRODUCT或STUDY，由客户端设置*/
	private String type;

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * questionCount is an int, so a count that was never set reads as 0 rather than null.
	 */
	public int getQuestionCount() {
		return questionCount;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
