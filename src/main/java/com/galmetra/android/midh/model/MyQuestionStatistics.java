/*
 * Holds the current user's question totals as plain fields with no logic.
 */
package com.galmetra.android.midh.model;

/**我的问答统计*/
public class MyQuestionStatistics {

	/**提问数*/
	private int questionCount;

	/**回答数*/
	private int answerCount;

	/**收藏数*/
	private int collectCount;

	/**积分*/
	private long credits;

	public int getQuestionCount() {
		return questionCount;
	}

	public void setQuestionCount(int questionCount) {
		this.questionCount = questionCount;
	}

	public int getAnswerCount() {
		return answerCount;
	}

	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
	}

	public int getCollectCount() {
		return collectCount;
	}

	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	/**
	 * credits is a long while the three counts are ints, so credits can grow past the int range.
	 * Any field never set reads as 0.
	 */
	public long getCredits() {
		return credits;
	}

	public void setCredits(long credits) {
		this.credits = credits;
	}
}
