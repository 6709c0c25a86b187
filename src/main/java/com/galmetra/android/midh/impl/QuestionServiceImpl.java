/*
 * Client for the Q&A module. It loads paged question lists, asks and answers questions, collects
 * questions, votes on answers, and loads statistics. Paged results are parsed through questionPage
 * so that page entries come back as Question objects. Category statistics come from two separate
 * GET calls, one per type. loadCategoryStatistics tags each entry with its type and can merge both
 * lists into one.
 */
package com.galmetra.android.midh.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.galmetra.android.midh.AbstractService;
import com.galmetra.android.midh.api.QuestionService;
import com.galmetra.android.midh.model.Answer;
import com.galmetra.android.midh.model.CategoryStatistics;
import com.galmetra.android.midh.model.MyQuestionStatistics;
import com.galmetra.android.midh.model.Question;
import com.galmetra.android.midh.utils.OpenPage;
import com.galmetra.android.midh.utils.OrderBy;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/** 问答模块接口实现类
 * 
 */
public class QuestionServiceImpl extends AbstractService implements
		QuestionService {
	/**
	 * Generic type token shared by the three paged loaders. It keeps OpenPage<Question> through
	 * erasure so fastjson builds Question entries.
	 */
	Type questionPage = new TypeReference<OpenPage<Question>>() {}.getType();
	@Override
	public OpenPage<Question> loadQuestion(Question condition,
			OrderBy orderBy, OpenPage<Question> page) {
		String action = "/mobileForumTopic.do?method=loadQuestion";
		Map<String, String> params = new HashMap<String, String>();
		// Page, condition and orderBy are each serialised on their own. A null argument is still
		// passed to JSON.toJSONString rather than being skipped.
		params.put("page", JSON.toJSONString(page));
		params.put("condition", JSON.toJSONString(condition));
		params.put("orderBy", JSON.toJSONString(orderBy));
		return (OpenPage<Question>) postForObject(questionPage,getUrl(action), params);
	}

	@Override
	public OpenPage<Question> loadMyCollectedQuestion(
			OpenPage<Question> page) {
		String action = "/mobileForumTopic.do?method=loadMyCollectedQuestion";
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", JSON.toJSONString(page));
		return (OpenPage<Question>) postForObject(questionPage,getUrl(action), params);
	}

	@Override
	public OpenPage<Question> loadMyAnsweredQuestion(
			OpenPage<Question> page) {
		String action = "/mobileForumTopic.do?method=loadMyAnsweredQuestion";
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", JSON.toJSONString(page));
		return (OpenPage<Question>) postForObject(questionPage,getUrl(action), params);
	}

	@Override
	public Question ask(Question question,String type) {
		// The check runs before any request. Any value other than the two constants throws,
		// including null, because equals is called on the constant.
		if(!TYPE_PRODUCT.equals(type) && !TYPE_STUDY.equals(type)){
			throw new RuntimeException("type must be PRODUCT or STUDY");
		}
		String action = "/mobileForumTopic.do?method=ask";
		Map<String, String> params = new HashMap<String, String>();
		params.put("question", JSON.toJSONString(question));
		params.put("type", type);
		return postForObject(Question.class,getUrl(action), params);
	}

	@Override
	public void collect(String questionId, boolean collected) {
		String action = "/mobileForumTopic.do?method=collect";
		Map<String, String> params = new HashMap<String, String>();
		params.put("questionId", questionId);
		// The boolean travels as "true" or "false".
		params.put("collected", String.valueOf(collected));
		post(getUrl(action), params);
	}

	@Override
	public void up(String answerId, boolean up) {
		String action = "/mobileForumTopic.do?method=up";
		Map<String, String> params = new HashMap<String, String>();
		params.put("answerId", answerId);
		params.put("up", String.valueOf(up));
		post(getUrl(action), params);
	}

	@Override
	public Question get(String questionId) {
		String action = "/mobileForumTopic.do?method=get";
		Map<String, String> params = new HashMap<String, String>();
		params.put("questionId", questionId);
		return postForObject(Question.class, getUrl(action), params);
	}

	@Override
	public Answer answer(String questionId, String content) {
		String action = "/mobileForumTopic.do?method=answer";
		Map<String, String> params = new HashMap<String, String>();
		params.put("questionId", questionId);
		params.put("content", content);
		return postForObject(Answer.class, getUrl(action), params);
	}


	/**
	 * Reads with getForObject, unlike the rest of this class, which posts. Each entry is stamped
	 * with TYPE_PRODUCT so it can still be told apart after merging with study entries. A null or
	 * empty result is returned untouched.
	 */
	private List<CategoryStatistics> loadProductCategoryStatistics() {
		String action = "/mobileForumTopic.do?method=loadProductCategoryStatistics";
		Type type = new TypeReference<List<CategoryStatistics>>() {}.getType();
		List<CategoryStatistics> result = (List<CategoryStatistics>) getForObject(type, getUrl(action));
		if(CollectionUtils.isNotEmpty(result)){
			for (CategoryStatistics categoryStatistics : result) {
				categoryStatistics.setType(TYPE_PRODUCT);
			}
		}
		return result;
	}

	/**
	 * Mirror of the product loader, but stamps TYPE_STUDY.
	 */
	private List<CategoryStatistics> loadStudyCategoryStatistics() {
		String action = "/mobileForumTopic.do?method=loadStudyCategoryStatistics";
		Type type = new TypeReference<List<CategoryStatistics>>() {}.getType();
		List<CategoryStatistics> result = (List<CategoryStatistics>) getForObject(type, getUrl(action));
		if(CollectionUtils.isNotEmpty(result)){
			for (CategoryStatistics categoryStatistics : result) {
				categoryStatistics.setType(TYPE_STUDY);
			}
		}
		return result;
	}
	
	@Override
	public MyQuestionStatistics loadQuestionStatistics() {
		String action = "/mobileForumTopic.do?method=loadQuestionStatistics";
		return postForObject(MyQuestionStatistics.class,getUrl(action),null);
	}

	@Override
	public List<CategoryStatistics> loadCategoryStatistics(String type) {
		List<CategoryStatistics> result = null;
		// A null or empty type means both categories. Product entries come first and study entries
		// follow. For example, 3 product entries and 2 study entries give 5 entries, in that
		// order.
		if(StringUtils.isEmpty(type)){
			result = loadProductCategoryStatistics();
			// Either list is null when the server returns no data for it.
			List<CategoryStatistics> studyList = loadStudyCategoryStatistics();
			// The study list is appended into the product list itself. If the product list is
			// null, the study list (possibly also null) is returned instead.
			if(result == null) result = studyList; else if(studyList != null) result.addAll(studyList);
		}
		else if (TYPE_PRODUCT.equals(type)){
			result = loadProductCategoryStatistics();
		}
		else if (TYPE_STUDY.equals(type)){
			result = loadStudyCategoryStatistics();
		}
		
		return result;
	}
}
