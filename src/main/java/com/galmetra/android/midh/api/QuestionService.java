package com.galmetra.android.midh.api;

import com.galmetra.android.midh.model.Answer;
import com.galmetra.android.midh.model.CategoryStatistics;
import com.galmetra.android.midh.model.MyQuestionStatistics;
import com.galmetra.android.midh.model.Question;
import com.galmetra.android.midh.utils.OpenPage;
import com.galmetra.android.midh.utils.OrderBy;

import java.util.List;

/**
 * 问答
  * <p Description:api>
  */
public interface QuestionService {
	
	/**问题类型*/
	public static final String TYPE_STUDY = "STUDY";
	/**
	 * This and TYPE_STUDY are the values expected for the questionType argument of ask and
	 * loadCategoryStatistics: STUDY for study questions, PRODUCT for product-knowledge questions.
	 * Both are plain upper-case strings, so callers passing their own literals must match them
	 * exactly.
	 */
	public static final String TYPE_PRODUCT = "PRODUCT";
	
	/** 
	 * @description: 询问一个问题
	 * @param question 问题
	 * @param questionType 问题类型 STUDY学习问题/PRODUCT产品知识问题
	 * @return  已经询问的问题
	 */
	Question ask(Question question, String questionType);
	
	/** 
	 * @description: 加载所有分类的统计结果
	 * @param questionType 问题类型 STUDY学习问题/PRODUCT产品知识问题
	 * @return 
	 */
	List<CategoryStatistics> loadCategoryStatistics(String questionType);
	
	
	/**
	 * 获取问答统计结果
	 * @return 
	 */
	MyQuestionStatistics loadQuestionStatistics();
	
	
	/**
	 * 获取分页问题列表
	 * @param condition 查询条件
	 * @param orderBy 排序类型：最新/最热等
	 * @param page 页对象：包括页码、每页大小、总页数、返回结果
	 * @return
	 */
	OpenPage<Question> loadQuestion(Question condition, OrderBy orderBy, OpenPage<Question> page);
	
	/**
	 * 获取问题信息
	 * @param questionId 问题ID
	 * @return
	 */
	Question get(String questionId);
	
	/** 
	 * @description: 加载我的待回答问题
	 * @param page 页对象：包括页码、每页大小、总页数、返回结果
	 * @return
	 */
	OpenPage<Question> loadMyAnsweredQuestion(OpenPage<Question> page);
	
	/** 
	 *@description: 加载我的收藏问题
	* @param page
	*@return
	 */
	OpenPage<Question> loadMyCollectedQuestion(OpenPage<Question> page);
	
	
	/**
	 * 收藏问题
	 * @param questionId 问题ID
	 * @param collected 是否收藏
	 */
	void collect(String questionId, boolean collected);
	
	/**
	 * 回答问题
	 * @param questionId 问题Id
	 * @param content 问题内容
	 * @return
	 */
	Answer answer(String questionId, String content);
	
	/**
	 * 顶贴
	 * @param answerId 回答ID
	 * @param up 是否顶贴
	 */
	void up(String answerId, boolean up);
}
