/*
 * Wraps each QuestionService call the QA screens need as a static method that looks up the service
 * from ServiceFactory, makes one call and turns any exception into a log entry under the tag
 * "online". Loaders return the service's result, or null when the call throws; collect and up
 * return true only when the service call completes without an exception, so callers must check for
 * null or false.
 */
package com.galmetra.android.midh.qa.ctrl;

import android.util.Log;

import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.QuestionService;
import com.galmetra.android.midh.model.MyQuestionStatistics;
import com.galmetra.android.midh.model.Question;
import com.galmetra.android.midh.utils.OpenPage;
import com.galmetra.android.midh.utils.OrderBy;

public class QaOnlineCtrl {
	protected static final String TAG = "online";

	public static OpenPage<Question> loadQuestion(Question condition, OrderBy orderBy,OpenPage<Question> openPage) {
		// Stays null if getService or loadQuestion throws; the adapters return this null straight
		// back as the page.
		OpenPage<Question> result = null;
		try {
			QuestionService service = ServiceFactory
					.getService(QuestionService.class);
			result = service.loadQuestion(condition, orderBy, openPage);
		} catch (Exception e) {
			Log.e(TAG, "error load question", e);
		}

		return result;
	}
	
	/**
	 * Returns the question for questionId, or null on any failure; QaReplyListAdapter reads its
	 * answers from it.
	 */
	public static Question get(String questionId) {
		Question question = null;
		try {
			QuestionService service = ServiceFactory
					.getService(QuestionService.class);
			question = service.get(questionId);
		} catch (Exception e) {
			Log.e(TAG, "error get question", e);
		}

		return question;
	}

	public static OpenPage<Question> loadMyCollectedQuestion(OpenPage<Question> openPage) {
		OpenPage<Question> result = null;
		try {
			QuestionService service = ServiceFactory
					.getService(QuestionService.class);
			result = service.loadMyCollectedQuestion(openPage);
		} catch (Exception e) {
			Log.e(TAG, "error loadMyCollectedQuestion", e);
		}

		return result;

	}

	public static OpenPage<Question> loadMyAnsweredQuestion(OpenPage<Question> openPage) {
		OpenPage<Question> result = null;
		try {
			QuestionService service = ServiceFactory
					.getService(QuestionService.class);
			result = service.loadMyAnsweredQuestion(openPage);
		} catch (Exception e) {
			Log.e(TAG, "error loadMyAnsweredQuestion", e);
		}

		return result;
	}

	public static boolean collect(String questionId,boolean isCollect) {
		// Starts false so a thrown exception reports failure; a network error yields false while a
		// normal return yields true.
		boolean result = false;
		try {
			QuestionService service = ServiceFactory
					.getService(QuestionService.class);
			service.collect(questionId,isCollect);
			result = true;
		} catch (Exception e) {
			Log.e(TAG, "error collect question", e);
		}

		return result;
	}
	
	public static MyQuestionStatistics loadQuestionStatistics(){
		MyQuestionStatistics myQuestionStatistics = null;
		try {
			QuestionService service = ServiceFactory
					.getService(QuestionService.class);
			myQuestionStatistics = service.loadQuestionStatistics();
		} catch (Exception e) {
			Log.e(TAG, "error loadQuestionStatistics ", e);
		}

		return myQuestionStatistics ;
	}
	
	/**
	 * The up flag is sent as given; QaReplyListAdapter passes the inverse of the answer's current
	 * state to toggle it.
	 */
	public static boolean up(String answerId, boolean up) {
		boolean result = false;
		try {
			QuestionService service = ServiceFactory
					.getService(QuestionService.class);
			service.up(answerId, up);
			result = true;
		} catch (Exception e) {
			Log.e(TAG, "error up ", e);
		}

		return result;
	}

}
