/*
 * Stores exams, their questions, each user's exam record (UserExam) and each user's answers
 * (UserExamDetail) in the local SQLite database. It works through four ORMLite DAOs, plus a
 * read-only SQLiteDatabase handle for raw join queries. Rows tied to a user are filtered by
 * getUserId() from AbstractDAO. A user's exam record is created lazily from getDefaultUserExam by
 * the start, save-time, submit and sync paths. Answers are matched to questions by examId and
 * questionId. Most methods catch SQLException and log it, then return null, an empty list or a
 * default instead of throwing.
 */
package com.galmetra.android.midh.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.galmetra.android.midh.dao.AbstractDAO;
import com.galmetra.android.midh.dao.ExamDAO;
import com.galmetra.android.midh.dao.ExamStatistics;
import com.galmetra.android.midh.model.Exam;
import com.galmetra.android.midh.model.ExamQuestion;
import com.galmetra.android.midh.model.SyncResult;
import com.galmetra.android.midh.model.UserExam;
import com.galmetra.android.midh.model.UserExamDetail;
import com.galmetra.android.midh.util.DatabaseHelper;
import com.galmetra.android.midh.util.MD5Generator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ExamDAOImpl extends AbstractDAO implements ExamDAO {
	private Dao<Exam, String> examDao;
	private Dao<ExamQuestion, String> examQuestionDao;
	private Dao<UserExam, String> userExamDao;
	private Dao<UserExamDetail, String> userExamDetailDao;

	/**
	 * Read-only handle used by the raw-SQL reads (loadExamStatistics, queryRow, loadExamDetail);
	 * every write goes through the ORMLite DAOs.
	 */
	SQLiteDatabase database;

	public ExamDAOImpl(Context context) {
		super(context);
		try {
			examDao = createDao(context, Exam.class);
			examQuestionDao = createDao(context, ExamQuestion.class);
			userExamDao = createDao(context, UserExam.class);
			userExamDetailDao = createDao(context, UserExamDetail.class);
			// Opened after the four DAOs; if any createDao call throws, this handle and any DAO
			// not yet assigned stay null.
			database = SQLiteDatabase.openDatabase(
					DatabaseHelper.DB_NAME, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLException e) {
			Log.e("ormlite", "error create instance", e);
		}

	}

	@Override
	public Exam loadExam(String examId) {
		Exam exam = null;
		try {
			exam = examDao.queryForId(examId);
		} catch (SQLException e) {
			Log.e("ormlite", "error when load exam", e);
		}
		return exam;
	}

	@Override
	public List<ExamQuestion> loadExamQuestion(String examId) {
		List<ExamQuestion> examQuestions = null;
		try {
			QueryBuilder<ExamQuestion, String> builder = examQuestionDao
					.queryBuilder();
			builder.where().eq("examId", examId);
			// Sorts by the index assigned in batchAddExamQuestion, so questions come back in the
			// order they were saved. The method returns null when the query throws.
			builder.orderBy("index", true);

			examQuestions = examQuestionDao.query(builder.prepare());
		} catch (SQLException e) {
			Log.e("ormlite", "error when load exam question", e);
		}
		return examQuestions;
	}

	private void batchAddExamQuestion(final List<ExamQuestion> questions)
			throws Exception {
		examQuestionDao.callBatchTasks(new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				// The index runs across the whole list, not per exam: a list [A-q1, A-q2, B-q1]
				// gets indexes 1, 2, 3.
				int index = 1;
				for (ExamQuestion question : questions) {
					// The id is the hex MD5 of examId+questionId, so the same pair always yields
					// the same id. createIfNotExists then skips a question already stored rather
					// than overwriting it.
					question.setId(MD5Generator.getHexMD5(question.getExamId()
							+ question.getQuestionId()));
					question.setIndex(index);
					examQuestionDao.createIfNotExists(question);
					index++;
				}
				return null;
			}
		});
	}

	@Override
	public void saveExamQuestion(List<ExamQuestion> questions) {
		try {
			batchAddExamQuestion(questions);
			// The set collapses duplicates, so each exam is passed to submitExam once. For an
			// existing record, that call resets its status to the default, its remaining time to 0
			// and its submit flag to "1".
			Set<String> examIds = new HashSet<String>();
			for (ExamQuestion question : questions) {
				examIds.add(question.getExamId());
			}

			for (String examId : examIds) {
				submitExam(examId, STATUS_DEFAULT);
			}
		} catch (Exception e) {
			Log.e("ormlite", "error when save examQuestion", e);
		}

	}

	@Override
	public List<String> loadAnswerStatistics(String examId) {

		StringBuilder sql = new StringBuilder();

		sql.append("select");
		sql.append(" case when ued.id is null then 'NO' else 'YES' end as 'result'");
		sql.append(" from exam_question eq ");
		sql.append(" left join user_exam_detail ued ");
		// The userId test sits in the ON clause rather than WHERE, so questions this user has not
		// answered still produce a 'NO' row instead of being dropped.
		sql.append(" on eq.questionId = ued.examQuestionId and eq.examId= ued.examId and ued.userId = ? ");
		// Yields one YES/NO value per question, ordered by question index.
		sql.append(" where eq.examId = ? ");
		sql.append(" order by ");
		sql.append(" eq.\"index\" ");

		// The parameters go in placeholder order: the user id for the join, then the exam id for
		// the WHERE clause.
		return queryRow(sql.toString(), getUserId(), examId);
	}

	@Override
	public List<ExamStatistics> loadExamStatistics(String examId) {
		StringBuilder sql = new StringBuilder();
		sql.append("select eq.questionId,eq.answer,ued.userAnswer,eq.type, ");
		// Types above 3 always give OTHER. For an unanswered question, ued.userAnswer is NULL and
		// the equality is not true, so it falls to WRONG. Answers are compared as whole strings,
		// so "A,C," only matches an identical stored answer.
		sql.append("case when eq.type > 3 then 'OTHER'  when eq.answer = ued.userAnswer "
				+ "then 'CORRECT' else 'WRONG' end as 'result' from exam_question eq left join "
				+ "(select * from user_exam_detail where userId =?) ued on "
				+ "eq.questionId = ued.examQuestionId and eq.examId= ued.examId where eq.examId = ? "
				+ "order by eq.\"index\" ");

		List<ExamStatistics> result = new ArrayList<ExamStatistics>();

		// The user id fills the subquery placeholder and examId fills the outer WHERE.
		Cursor cursor = database.rawQuery(sql.toString(), new String[] {
				getUserId(), examId });
		while (cursor.moveToNext()) {
			result.add(ExamStatistics.createFromCursor(cursor));
		}
		cursor.close();
		return result;
	}

	/**
	 * Returns the first column of each row. On an error it logs and returns the rows read so far,
	 * possibly none; the cursor is closed in every case.
	 */
	private List<String> queryRow(String sql, String... params) {
		List<String> answers = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, params);
			while (cursor.moveToNext()) {
				answers.add(cursor.getString(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ormlite",
					"error when  execute sql : \n " + sql, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return answers;

	}

	@Override
	public void saveRemainingTime(String examId, long remainingTime) {
		try {
			UserExam userExam = loadUserExam(examId);
			// No record yet: a default one is created with the given time, so saving time also
			// starts tracking the exam.
			if (userExam == null) {
				userExam = getDefaultUserExam(examId);
				userExam.setRemainingTime(remainingTime);
				userExamDao.create(userExam);
			} else {
				userExam.setRemainingTime(remainingTime);
				userExamDao.update(userExam);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void answerQuestion(String examId, String questionId,
			String... userAnswer) {
		QueryBuilder<UserExamDetail, String> builder = userExamDetailDao
				.queryBuilder();
		try {
			
			ExamQuestion question = loadExamQuestion(examId, questionId);
			if(question == null){
				// This RuntimeException is not caught below, because only SQLException is handled,
				// so it reaches the caller.
				throw new RuntimeException("no such question.");
			}
			
			
			StringBuilder sb = new StringBuilder();
			// type "2" questions keep every answer, comma separated
			if ("2".equals(question.getType())) {
				for (String s : userAnswer) {
					sb.append(s).append(",");
				}
			} else if (userAnswer != null && userAnswer.length > 0) {
				sb.append(userAnswer[0]);
			}

			builder.where().eq("userId", getUserId()).and()
					.eq("examId", examId).and()
					.eq("examQuestionId", questionId);

			UserExamDetail examDetail = userExamDetailDao.queryForFirst(builder
					.prepare());
			if (examDetail == null) {
				examDetail = new UserExamDetail();
				examDetail.setId(MD5Generator.getUUID());
				examDetail.setUserId(getUserId());
				examDetail.setExamId(examId);
				examDetail.setExamQuestionId(questionId);
				examDetail.setUserAnswer(sb.toString());
				examDetail.setQuestionType(question.getType());
				userExamDetailDao.create(examDetail);
			} else {
				// An update is written only when the joined answer string differs, so repeating
				// the same answer does not touch the row.
				if (!sb.toString().equals(examDetail.getUserAnswer())) {
					examDetail.setUserAnswer(sb.toString());
					examDetail.setQuestionType(question.getType());
					userExamDetailDao.update(examDetail);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	private ExamQuestion loadExamQuestion(String examId, String questionId){
		QueryBuilder<ExamQuestion, String> builder = examQuestionDao.queryBuilder();
		ExamQuestion question = null;
		try {
			builder.where().eq("examId", examId).and().eq("questionId", questionId);
			
			question = examQuestionDao.queryForFirst(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return question;
	}

	@Override
	public List<Exam> loadExamList() {
		List<Exam> result = new ArrayList<Exam>();
		try {
			QueryBuilder<Exam, String> examBuilder = examDao.queryBuilder();
			// Newest startTime first.
			examBuilder.orderBy("startTime", false);

			result = examDao.query(examBuilder.prepare());
			if (CollectionUtils.isNotEmpty(result)) {
				List<String> examIds = new ArrayList<String>();
				for (Exam exam : result) {
					examIds.add(exam.getExamId());
				}

				QueryBuilder<UserExam, String> builder = userExamDao
						.queryBuilder();

				// A single IN query fetches the current user's records for all listed exams,
				// avoiding one query per exam.
				builder.where().eq("userId", getUserId()).and()
						.in("examId", examIds);

				List<UserExam> userExams = userExamDao.query(builder.prepare());

				Map<String, UserExam> userExamMap = new HashMap<String, UserExam>();

				for (UserExam userExam : userExams) {
					userExamMap.put(userExam.getExamId(), userExam);
				}

				// Exams the user has no record for keep the status and score they were loaded
				// with.
				for (Exam exam : result) {
					if (userExamMap.containsKey(exam.getExamId())) {
						UserExam userExam = userExamMap.get(exam.getExamId());
						exam.setStatus(userExam.getStatus());
						exam.setScore(userExam.getScore());
					}
				}
			}

		} catch (SQLException e) {
			Log.e("ormlite", "error when loadExamList", e);
		}
		// If the exam query throws, this is still the empty list from the start. If only the
		// user-record query throws, the exams are returned without the merged status.
		return result;
	}

	@Override
	public void startExam(String examId) {
		try {
			UserExam userExam = loadUserExam(examId);
			// Only a first start creates the record, so calling again keeps the remaining time
			// already saved.
			if (userExam == null) {

				Exam exam = loadExam(examId);
				if (exam == null) {
					// Not caught by the SQLException handler; it reaches the caller.
					throw new RuntimeException(
							"no such exam with examId :" + examId);
				}

				userExam = getDefaultUserExam(examId);
				// The clock starts from the exam's full time limit.
				userExam.setRemainingTime(exam.getTimeLimitAsMilliscond());
				userExamDao.create(userExam);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "start exam error", e);
		}

	}

	@Override
	public List<UserExamDetail> submit(String examId) {
		// The status is written before the details are read.
		submitExam(examId, STATUS_COMPLETE);
		return loadExamDetail(examId);
	}

	@Override
	public void submitCourseExam(String examId) {
		submitExam(examId, STATUS_COMPLETE);
	}

	@Override
	public void submitExam(String examId, String examStatus) {
		try {
			UserExam userExam = loadUserExam(examId);
			if (userExam == null) {
				userExam = getDefaultUserExam(examId);
				userExam.setStatus(examStatus);
				userExam.setSubmitFlag("1");
				// A new record counts 1 only for a complete submission; other statuses leave the
				// count as UserExam's default.
				if (STATUS_COMPLETE.equals(examStatus)) {
					userExam.setSubmitCount(1);
				}
				userExamDao.create(userExam);
			} else {
				if (STATUS_COMPLETE.equals(examStatus)) {
					// Every complete call adds one, even if the record was already complete;
					// saveExamStatus counts only a change to complete.
					userExam.setSubmitCount(userExam.getSubmitCount() + 1);
				}
				userExam.setStatus(examStatus);
				// Only the update branch needs this: getDefaultUserExam already sets 0 on new
				// records.
				userExam.setRemainingTime(0L);
				userExam.setSubmitFlag("1");
				userExamDao.update(userExam);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "submit exam error", e);
		}
	}

	@Override
	public List<UserExamDetail> loadExamDetail(String examId) {
		List<UserExamDetail> result = new ArrayList<UserExamDetail>();
		Cursor cursor = null;
		try {
			StringBuilder sql = new StringBuilder();
			// One row per question of the exam, in no stated order. userAnswer is NULL where the
			// user has not answered, and score comes from the question, not the user.
			sql.append("select eq.questionId,eq.examId,eq.type,eq.score,ued.userAnswer from exam_question eq ");
			sql.append("left join ");
			sql.append("( select * from  user_exam_detail where userId = ? ) ued ");
			sql.append("on eq.questionId = ued.examQuestionId and eq.examId= ued.examId ");
			sql.append("where eq.examId = ? ");

			cursor = database.rawQuery(sql.toString(), new String[] {
					getUserId(), examId });
			while (cursor.moveToNext()) {
				UserExamDetail detail = createExamDetailFromCursor(cursor);
				result.add(detail);
			}

		} catch (Exception e) {
			Log.e("ormlite", "error when loadExamDetailList", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * The column positions must match the select list in loadExamDetail: questionId, examId, type,
	 * score, userAnswer.
	 */
	private UserExamDetail createExamDetailFromCursor(Cursor cursor) {
		UserExamDetail detail = new UserExamDetail();
		detail.setExamQuestionId(cursor.getString(0));
		detail.setExamId(cursor.getString(1));
		detail.setQuestionType(cursor.getString(2));
		detail.setScore(cursor.getInt(3));
		detail.setUserAnswer(cursor.getString(4));
		return detail;
	}

	/**
	 * The current user's record for the exam, or null when there is none or the query fails.
	 */
	private UserExam loadUserExam(String examId) {
		QueryBuilder<UserExam, String> builder = userExamDao.queryBuilder();
		UserExam userExam = null;
		try {
			builder.where().eq("examId", examId).and()
					.eq("userId", getUserId());
			userExam = userExamDao.queryForFirst(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return userExam;
	}

	private void saveExamStatus(String examId, String status, int score)
			throws SQLException {

		// Empty and default statuses are skipped, so synced exams without a real status create or
		// overwrite no user record.
		if (StringUtils.isEmpty(status)) {
			return;
		}

		if(STATUS_DEFAULT.equals(status)){
			return;
		}
		
		UserExam userExam = loadUserExam(examId);
		if (userExam == null) {
			userExam = getDefaultUserExam(examId);
			userExam.setStatus(status);
			userExam.setScore(score);
			if (STATUS_COMPLETE.equals(status)) {
				userExam.setSubmitCount(1);
			}
			userExamDao.create(userExam);
		} else {
			// The count rises only when the status changes to complete, so syncing an already
			// complete exam again leaves it unchanged.
			if (STATUS_COMPLETE.equals(status)
					&& !status.equals(userExam.getStatus())) {
				userExam.setSubmitCount(userExam.getSubmitCount() + 1);
			}
			userExam.setStatus(status);
			userExam.setScore(score);
			userExamDao.update(userExam);
		}
	}

	/**
	 * Not persisted here. A score of -1 marks no score yet, and each call gets a fresh random UUID
	 * id.
	 */
	private UserExam getDefaultUserExam(String examId) {
		UserExam userExam = new UserExam();
		userExam.setId(MD5Generator.getUUID());
		userExam.setUserId(getUserId());
		userExam.setExamId(examId);
		userExam.setRemainingTime(0L);
		userExam.setScore(-1);
		userExam.setStatus(STATUS_DEFAULT);
		return userExam;
	}

	@Override
	public void sync(SyncResult<Exam> syncResult) {
		// Adds, then updates, then deletes. An exception in one step skips the later steps, and it
		// is only logged.
		if (syncResult != null) {
			try {
				if (CollectionUtils.isNotEmpty(syncResult.getAddList())) {
					batchAdd(syncResult.getAddList());
				}
				if (CollectionUtils.isNotEmpty(syncResult.getUpdateList())) {
					batchUpdate(syncResult.getUpdateList());
				}
				if (CollectionUtils.isNotEmpty(syncResult.getDeleteList())) {
					examDao.delete(syncResult.getDeleteList());
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("ormlite", "error when sync exam", e);
			}
		}

	}

	private void batchUpdate(final List<Exam> updateList) throws Exception {
		examDao.callBatchTasks(new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				for (Exam exam : updateList) {
					// saveExamStatus follows each exam write, so the server's status and score
					// also reach the current user's record.
					examDao.update(exam);
					saveExamStatus(exam.getExamId(), exam.getStatus(),
							exam.getScore());
				}
				return null;
			}
		});
	}

	private void batchAdd(final List<Exam> addList) throws Exception {
		examDao.callBatchTasks(new Callable<Object>() {

			@Override
			public Object call() throws Exception {
				for (Exam exam : addList) {
					examDao.create(exam);
					saveExamStatus(exam.getExamId(), exam.getStatus(),
							exam.getScore());
				}
				return null;
			}
		});
	}

	@Override
	public List<UserExam> queryAllUserExam() {

		List<UserExam> examList = null;
		try {
			// Only the current user's records. An empty list, not null, is returned on failure.
			examList = userExamDao.queryForEq("userId", getUserId());
		} catch (SQLException e) {
			e.printStackTrace();
			examList = new ArrayList<UserExam>();
		}
		return examList;
	}

	@Override
	public List<Exam> queryAll() {
		List<Exam> examList = null;
		try {
			examList = examDao.queryForAll();
		} catch (SQLException e) {
			Log.e("ormlite", "error when query all.", e);
		}
		// Null when the query throws, unlike queryAllUserExam.
		return examList;
	}

	@Override
	public void resetExam(String examId) {
		DeleteBuilder<ExamQuestion, String> deleteBuilder = examQuestionDao
				.deleteBuilder();
		DeleteBuilder<UserExamDetail, String> detailBuilder = userExamDetailDao
				.deleteBuilder();
		try {
			// Questions are shared across users, so they are removed for everyone. Answers are
			// removed only for the current user, and the UserExam record is left as is.
			deleteBuilder.where().eq("examId", examId);
			examQuestionDao.delete(deleteBuilder.prepare());

			detailBuilder.where().eq("examId", examId).and()
					.eq("userId", getUserId());
			userExamDetailDao.delete(detailBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void syncUserExam(List<UserExam> userExams) {
		if (CollectionUtils.isEmpty(userExams)) {
			return;
		}

		try {

			// All records are saved before any questions or details are replaced. An exception
			// stops the loop for the remaining exams.
			for (UserExam userExam : userExams) {
				saveUserExam(userExam);
			}
			if (CollectionUtils.isNotEmpty(userExams)) {
				for (UserExam userExam : userExams) {
					// Questions and answers are replaced only when the server sent a non-empty
					// list; otherwise the local ones are kept.
					if (CollectionUtils.isNotEmpty(userExam.getExamQuestions())) {
						deleteQuestions(userExam.getExamId());
						// Re-inserted questions get fresh indexes 1..n in the server's list order.
						batchAddExamQuestion(userExam.getExamQuestions());
					}

					if (CollectionUtils.isNotEmpty(userExam
							.getExamDetailList())) {
						clearUserExamDetail(userExam.getExamId());
						batchAddExamDetail(userExam.getExamDetailList());
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveUserExam(UserExam userExam) {
		if (userExam != null) {
			String examId = userExam.getExamId();
			if (!StringUtils.isBlank(examId)) {
				try {
					UserExam localUserExam = loadUserExam(examId);
					if (localUserExam == null) {
						localUserExam = getDefaultUserExam(examId);
					}
					// These four fields come from the server; the local id and remaining time are
					// kept.
					localUserExam.setScore(userExam.getScore());
					localUserExam.setSubmitCount(userExam.getSubmitCount());
					localUserExam.setStatus(userExam.getStatus());
					localUserExam.setSubmitFlag(userExam.getSubmitFlag());
					userExamDao.createOrUpdate(localUserExam);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public Date loadLatestExamTime() {
		Exam exam = null;
		try {
			QueryBuilder<Exam, String> builder = examDao.queryBuilder();
			builder.orderBy("lastModifyTime", false);
			exam = examDao.queryForFirst(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Returns the current time when the table is empty or the query fails.
		return exam == null ? new Date() : exam.getLastModifyTime();
	}

	@Override
	public int loadClientSubmitExamCount() {
		int result = 0;
		try {
			// Counts records with this status for every user, not only the current one.
			List<UserExam> userExams = userExamDao.queryForEq("status",
					STATUS_CLIENT_SUBMIT);
			if (userExams != null) {
				result = userExams.size();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void clearExam(String courseId) {
		try {
			DeleteBuilder<UserExam, String> userExamDeleteBuilder = userExamDao
					.deleteBuilder();
			// The courseId parameter is matched against examId. Here and below, rows are deleted
			// for every user, unlike clearUserExamDetail.
			userExamDeleteBuilder.where().eq("examId", courseId);

			userExamDao.delete(userExamDeleteBuilder.prepare());

			deleteQuestions(courseId);

			DeleteBuilder<UserExamDetail, String> examDetailDeleteBuilder = userExamDetailDao
					.deleteBuilder();

			examDetailDeleteBuilder.where().eq("examId", courseId);

			userExamDetailDao.delete(examDetailDeleteBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void deleteQuestions(String examId) throws SQLException {
		DeleteBuilder<ExamQuestion, String> questionDeleteBuilder = examQuestionDao
				.deleteBuilder();
		questionDeleteBuilder.where().eq("examId", examId);
		examQuestionDao.delete(questionDeleteBuilder.prepare());
	}

	public void clearUserExamDetail(String examId) throws SQLException {
		DeleteBuilder<UserExamDetail, String> deleteBuilder = userExamDetailDao
				.deleteBuilder();
		deleteBuilder.where().eq("userId", getUserId()).and()
				.eq("examId", examId);
		userExamDetailDao.delete(deleteBuilder.prepare());

	}

	private void batchAddExamDetail(final List<UserExamDetail> examDetails)
			throws Exception {
		userExamDetailDao.callBatchTasks(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				if (!CollectionUtils.isEmpty(examDetails)) {
					for (UserExamDetail examDetail : examDetails) {
						// Every detail gets a new random id, replacing any id it arrived with.
						examDetail.setId(MD5Generator.getUUID());
						userExamDetailDao.create(examDetail);
					}
				}
				return null;
			}
		});
	}
}
