/*
 * Keeps surveys (Research), their questions, the current user's status for each survey
 * (UserResearch) and their answers to each question (UserResearchDetail), using ORMLite DAOs for
 * single-table work and a read-only raw SQLite handle for the join queries. sync applies a server
 * change set and writes a status row for each added or updated survey whose status is not the
 * default. answer stores one answer row per research, question and user, and submit marks the
 * survey complete and returns those answers. Queries are scoped to the user id from getUserId
 * where they filter by user. Most methods catch SQLException, log it and return null, an empty
 * result or nothing.
 */
package com.galmetra.android.midh.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galmetra.android.midh.dao.AbstractDAO;
import com.galmetra.android.midh.dao.ExamStatistics;
import com.galmetra.android.midh.dao.ResearchDAO;
import com.galmetra.android.midh.model.Research;
import com.galmetra.android.midh.model.ResearchQuestion;
import com.galmetra.android.midh.model.SyncResult;
import com.galmetra.android.midh.model.UserResearch;
import com.galmetra.android.midh.model.UserResearchDetail;
import com.galmetra.android.midh.util.DatabaseHelper;
import com.galmetra.android.midh.util.MD5Generator;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ResearchDAOImpl extends AbstractDAO implements ResearchDAO {

	/**
	 * Pattern parseToDate uses to turn the timestamp strings read by loadResearchList back into
	 * Date values, with a fraction-of-second part after the seconds.
	 */
	SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
	Dao<Research, String> researchDao;
	Dao<UserResearch, String> userResearchDao;
	Dao<UserResearchDetail, String> detailDao;
	Dao<ResearchQuestion, String> questionDao;

	/**
	 * Raw handle used only for the left-join queries. If any step in the constructor throws, the
	 * exception is only logged and every field assigned after that step stays null.
	 */
	SQLiteDatabase database;
	public ResearchDAOImpl(Context context) {
		super(context);
		try{
			researchDao = createDao(context, Research.class);
			userResearchDao = createDao(context, UserResearch.class);
			detailDao = createDao(context, UserResearchDetail.class);
			questionDao = createDao(context, ResearchQuestion.class);
			database = SQLiteDatabase.openDatabase(DatabaseHelper.DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		}catch(Exception e){
			Log.e("ormlite", "initial failed.",e);
		}
	}

	/**
	 * Completed status rows are removed first, then surveys are added, updated and deleted. An
	 * exception at any step skips the steps after it and is only printed, so a change set can be
	 * applied in part. A null change set does nothing.
	 */
	@Override
	public void sync(SyncResult<Research> syncResult) {
		if(syncResult == null){
			return;
		}

		try {
			// The filter is on status alone, so completed rows of every user are deleted, not just
			// the current user's.
			DeleteBuilder<UserResearch, String> deleteBuilder = userResearchDao.deleteBuilder();
			deleteBuilder.where().eq("status", STATUS_COMPLETE);
			userResearchDao.delete(deleteBuilder.prepare());
			if (CollectionUtils.isNotEmpty(syncResult.getAddList())) {
				batchAdd(syncResult.getAddList());
			}
			if (CollectionUtils.isNotEmpty(syncResult.getUpdateList())) {
				batchUpdate(syncResult.getUpdateList());
			}
			if (CollectionUtils.isNotEmpty(syncResult.getDeleteList())) {
				researchDao.delete(syncResult.getDeleteList());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates all surveys inside one ORMLite batch call and writes each one's status as it goes.
	 * Any exception propagates to sync's catch, so surveys after the failing one are not written.
	 */
	private void batchAdd(final List<Research> addList) throws Exception {
		researchDao.callBatchTasks(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				for (Research research : addList) {
					researchDao.create(research);
					//需要更新调查的状态
					saveResearchStatus(research.getId(), research.getStatus());
				}
				return null;
			}
		});
	}

	private void batchUpdate(final List<Research> updateList) throws Exception {
		researchDao.callBatchTasks(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				for (Research research : updateList) {
					researchDao.update(research);
					//需要更新调查的状态
					saveResearchStatus(research.getId(), research.getStatus());
				}
				return null;
			}
		});
	}

	//需要更新调查的状态
	private void saveResearchStatus(String researchId, String status) throws SQLException{
		// Skips an empty id, an empty status or STATUS_DEFAULT, so a survey still in its default
		// state gets no status row. Otherwise it upserts: it updates the current user's row for
		// the survey if one exists, or else creates one with a fresh UUID id.
		if (StringUtils.isEmpty(researchId)
				|| StringUtils.isEmpty(status)
				|| STATUS_DEFAULT.equals(status)) {
			return ;
		}
		UserResearch ur = loadUserResearch(researchId);
		if (ur == null) {
			ur = getDefaultUserResearch(researchId);
			ur.setStatus(status);
			userResearchDao.create(ur);
		} else {
			ur.setStatus(status);
			userResearchDao.update(ur);
		}
	}

	@Override
	public Research loadResearch(String researchId) {
		// Returns null both when no survey has this id and when the query fails.
		try {
			return researchDao.queryForId(researchId);
		} catch (SQLException e) {
			Log.e("ormlite", "error when load research..", e);
		}
		return null;
	}

	@Override
	public List<Research> loadResearchList() {
		// The user filter sits inside the left-joined subquery, so every survey is returned once
		// per matching status row, and surveys the user has no row for come back with a null
		// status. Rows are newest start time first. An error mid-read returns the rows read so
		// far, and the cursor is closed in every case.
		List<Research> result = new ArrayList<Research>();
		Cursor cursor = null;
		try{
			String sql = "select r.id,r.name,r.startTime,r.endTime,r.description,r.lastModifyTime,ur.status from research r left join (select * from user_research where userId = ?) ur on r.id = ur.researchId  order by r.startTime desc ";
			cursor = database.rawQuery(sql, new String[]{getUserId()});
			while(cursor.moveToNext()){
				result.add(createResearchFromCursor(cursor));
			}
		}catch(Exception e){
			Log.e("ormlite", "error when loadResearchList", e);
		}finally{
			if(cursor != null) cursor.close();
		}
		Log.i("ormlite", "loadResearchList result size :"+result.size());
		return result;
	}
	/**
	 * Column positions must follow the select list in loadResearchList; status is column 6.
	 */
	private Research createResearchFromCursor(Cursor cursor){
		Research research = new Research();
		research.setId(cursor.getString(0));
		research.setName(cursor.getString(1));
		research.setStartTime(parseToDate(cursor.getString(2)));
		research.setEndTime(parseToDate(cursor.getString(3)));
		research.setDescription(cursor.getString(4));
		research.setLastModifyTime(parseToDate(cursor.getString(5)));
		research.setStatus(cursor.getString(6));
		return research;
	}

	/**
	 * Returns null for an empty string or for text that does not match fmt; a parse failure is
	 * only printed.
	 */
	private Date parseToDate(String str){
		Date date = null;
		if(!TextUtils.isEmpty(str)){
			try {
				date = fmt.parse(str);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	@Override
	public List<ResearchQuestion> loadQuestions(String researchId) {
		try {
			// Ordered by the 1-based index that saveQuestions assigns. Returns null on error.
			QueryBuilder<ResearchQuestion, String> qb = questionDao.queryBuilder();
			qb.where().eq("researchId",researchId);
			qb.orderBy("index", true);
			return questionDao.query(qb.prepare());
		} catch (SQLException e) {
			Log.e("ormlite", "error loadQuestions", e);
		}
		return null;
	}

	@Override
	public void saveQuestions(final List<ResearchQuestion> questions) {
		try{
			questionDao.callBatchTasks(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					// Numbers questions 1, 2, 3… in list order. Each question gets a new UUID id,
					// so every call inserts new rows rather than updating existing ones.
					int index = 1;
					for(ResearchQuestion question : questions){
						question.setId(MD5Generator.getUUID());
						question.setIndex(index);
						questionDao.create(question);
						index ++;
					}
					return null;
				}
			});
		}catch(Exception e){
			Log.e("ormlite", "error saveQuestions", e);
		}
	}

	@Override
	public List<ExamStatistics> loadAnswerStatistics(String researchId) {
		// index is quoted because it is an SQL keyword. The left join yields one row per question
		// of the survey, with a null answer where the user has none. This method has no catch, so
		// SQL errors reach the caller.
		String sql = "select rq.questionId, rq.type, urd.answer from research_question rq left join (select * from  user_research_detail where userId = ?) urd on rq.questionId = urd.questionId and rq.researchId= urd.researchId where rq.researchId = ? order by rq.\"index\" ";
		Cursor cursor = database.rawQuery(sql, new String[]{getUserId(), researchId});
		Log.d("ormlite", "execute sql :\n"+sql +"\n"+" userId :"+getUserId()+"  researchId :"+researchId+ " results :"+cursor.getCount());
		List<ExamStatistics> result = new ArrayList<ExamStatistics>();
		while(cursor.moveToNext()){
			result.add(createFromCursor(cursor));
		}
		cursor.close();
		return result;
	}

	private ExamStatistics createFromCursor(Cursor cursor){
		ExamStatistics result = new ExamStatistics();
		result.setQuestionId(cursor.getString(0));
		result.setType(cursor.getString(1));
		result.setUserAnswer(cursor.getString(2));
		return result;
	}

	@Override
	public List<UserResearchDetail> submit(String researchId) {

		// Marks the survey STATUS_COMPLETE, then returns the user's answers. The next sync deletes
		// rows with that status.
		submitResearch(researchId, STATUS_COMPLETE);

		return loadResearchDetail(researchId);
	}

	@Override
	public void submitResearch(String researchId, String status) {
		// Same upsert as saveResearchStatus, but with no check for an empty or default status.
		UserResearch userResearch = loadUserResearch(researchId);
		try {
			if(userResearch == null){
				userResearch = getDefaultUserResearch(researchId);
				userResearch.setStatus(status);
				userResearchDao.create(userResearch);
			}else{
				userResearch.setStatus(status);
				userResearchDao.update(userResearch);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<UserResearchDetail> loadResearchDetail(String researchId) {
		QueryBuilder<UserResearchDetail, String> dqb = detailDao.queryBuilder();
		// Stays an empty list if the query fails.
		List<UserResearchDetail> result = new ArrayList<UserResearchDetail>();
		try {
			dqb.where().eq("userId", getUserId())
				.and().eq("researchId", researchId);

			result = detailDao.query(dqb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Builds an unsaved row with a new UUID id, the current user and STATUS_DEFAULT. Callers set
	 * the real status before saving it.
	 */
	private UserResearch getDefaultUserResearch(String researchId){

		UserResearch userResearch = new UserResearch();
		userResearch.setId(MD5Generator.getUUID());
		userResearch.setResearchId(researchId);
		userResearch.setUserId(getUserId());
		userResearch.setStatus(STATUS_DEFAULT);
		return userResearch;
	}

	@Override
	public void answer(String researchId, String questionId, String... userAnswer) {
		QueryBuilder<UserResearchDetail, String> dqb = detailDao.queryBuilder();

		//拿到调查问题
		try {
			// An unknown question throws RuntimeException. Only SQLException is caught below, so
			// this reaches the caller.
			ResearchQuestion question = loadResearchQuestion(researchId, questionId);
			if(question == null){
				throw new RuntimeException("no such question .");
			}
			StringBuilder answers = new StringBuilder();
			// Type "0" joins all answers, each followed by a comma: "A", "C" gives "A,C,". Any
			// other type keeps only the first answer, or an empty string when none is given.
			if("0".equals(question.getType())){
				for(String s : userAnswer){
					answers.append(s).append(",");
				}
			}else{
				if(userAnswer != null && userAnswer.length>0){
					answers.append(userAnswer[0]);
				}
			}

			// At most one detail row is kept per research, question and user; answering again
			// overwrites the stored answer.
			dqb.where().eq("researchId", researchId)
					.and().eq("questionId", questionId)
					.and().eq("userId", getUserId());

			UserResearchDetail researchDetail = detailDao.queryForFirst(dqb.prepare());
			if(researchDetail == null){
				UserResearchDetail newDetail = new UserResearchDetail();
				newDetail.setId(MD5Generator.getUUID());
				newDetail.setResearchId(researchId);
				newDetail.setQuestionId(questionId);
				newDetail.setUserId(getUserId());
				newDetail.setAnswer(answers.toString());

				detailDao.create(newDetail);
			}else{
				researchDetail.setAnswer(answers.toString());
				detailDao.update(researchDetail);
			}
		} catch (SQLException e) {
			Log.e("ormlite", "error when answer .",e);
		}

	}

	/**
	 * Returns null when the question is not found or the query fails.
	 */
	private ResearchQuestion loadResearchQuestion(String researchId, String questionId){
		QueryBuilder<ResearchQuestion, String> rqb = questionDao.queryBuilder();

		//拿到调查问题
		ResearchQuestion question = null;
		try {
			rqb.where().eq("researchId", researchId)
				.and().eq("questionId", questionId);

			question = questionDao.queryForFirst(rqb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return question;
	}
	/**
	 * Returns the current user's status row for the survey, or null if there is none or the query
	 * fails.
	 */
	private UserResearch loadUserResearch(String researchId){
		QueryBuilder<UserResearch, String> urdb = userResearchDao.queryBuilder();

		UserResearch userResearch = null;
		try {
			urdb.where().eq("userId", getUserId())
					.and().eq("researchId", researchId);

			userResearch = userResearchDao.queryForFirst(urdb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "error load user research", e);
		}
		return userResearch;
	}

	@Override
	public List<Research> queryAll() {
		// Returns null, not an empty list, when the query fails.
		List<Research> result = null;
		try {
			result = researchDao.queryForAll();
		} catch (SQLException e) {
			Log.e("ormlite", "error when query all ", e);
		}

		return result;
	}

	@Override
	public Date loadLatestResearchTime() {
		QueryBuilder<Research, String> queryBuilder = researchDao.queryBuilder();
		// Descending order, so the first row is the most recently modified survey.
		queryBuilder.orderBy("lastModifyTime", false); // desc;
		Research research = null;
		try {
			research = researchDao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// With no surveys, or on a query error, the current time is returned instead of null.
		return research == null ? new Date() : research.getLastModifyTime();
	}

	@Override
	public int loadClientSubmitResearchCount() {
		try {
			// Counts STATUS_CLIENT_SUBMIT rows across all users. Returns 0 on error.
			List<UserResearch> researchList = userResearchDao.queryForEq("status", STATUS_CLIENT_SUBMIT);
			if (researchList != null) {
				return researchList.size();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
