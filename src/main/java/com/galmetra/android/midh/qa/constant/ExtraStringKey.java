/*
 * Holds the key strings under which the QA screens put and read extras, such as category name,
 * entry type, and question or answer ids.
 */
package com.galmetra.android.midh.qa.constant;

public class ExtraStringKey {
	/** 问题分类类型 **/
	public static final String CATEGORYNAME="CATEGORYNAME";
	/**问题分类统计(下有多少问题)**/
	public static final String CATEGORYSTATISTICS="CATEGORYSTATISTICS";
	/** 进入途径类型（在qa首页，还是在搜索页面，还是在我的儿） **/
	public static final String TYPE="TYPE";
	
	
	public static String QUESTION="question";//通过bundle,传递{@link Question}对象
	public static String QUESTION_ID="questionId";
	public static String ANSWER="answer";
	public static String ANSWER_ID = "answerId";
	

}
