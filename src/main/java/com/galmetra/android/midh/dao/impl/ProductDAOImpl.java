/*
 * Keeps courses of two kinds (PRODUCT_TYPE and STUDY_TYPE) in one local table, told apart by the
 * type column. It applies server sync results and serves filtered searches enriched with study
 * progress and exam results. sync and syncStudy apply the add, update and delete lists in that
 * order. Updates keep the local download state unless the server marks the file URL as changed;
 * then the old file under BASE_PATH is removed and the course's exam data is cleared. Download
 * progress per course is written by updateDownloadStatus, updateDownloadPercent and clearDownload.
 */
package com.galmetra.android.midh.dao.impl;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.galmetra.android.midh.dao.AbstractDAO;
import com.galmetra.android.midh.dao.DownloadStatus;
import com.galmetra.android.midh.dao.ExamDAO;
import com.galmetra.android.midh.dao.OrderBy;
import com.galmetra.android.midh.dao.ProductDAO;
import com.galmetra.android.midh.dao.StudyRecordDAO;
import com.galmetra.android.midh.model.Course;
import com.galmetra.android.midh.model.StudyRecord;
import com.galmetra.android.midh.model.SyncResult;
import com.galmetra.android.midh.model.UserExam;
import com.galmetra.android.midh.utils.CollectionUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class ProductDAOImpl  extends AbstractDAO implements ProductDAO {

	/**
	 * Holds both course kinds; every query here filters on the type column to keep them apart.
	 */
	private Dao<Course, String> courseDao;
	/**
	 * Used by batchUpdate to clear exams and by search to merge exam results.
	 */
	private ExamDAO examDAO;
	private StudyRecordDAO studyRecordDAO;
	
	/**
	 * Root folder for downloaded course files; deleteFile resolves names against it and refuses
	 * anything outside it.
	 */
	public static final String BASE_PATH = Environment.getExternalStorageDirectory() + "/midh";

	public ProductDAOImpl(final Context context) {
		super(context);
		try {
			courseDao = createDao(context, Course.class);
			// Each ProductDAOImpl builds its own exam and study-record DAOs here.
			examDAO = new ExamDAOImpl(context);
			studyRecordDAO = new StudyRecordDAOImpl(context);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "error create instance", e);
		}
	}

	/**
	 * Inserts new courses in one batch, stamping each with courseType and forcing its download
	 * status to NOT_START, whatever the server sent.
	 */
	private void batchAdd(final List<Course> addList,final String courseType)
			throws Exception {
		courseDao.callBatchTasks(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				for (Course course : addList) {
					course.setType(courseType);
					// The value set back comes from the getter after the field was cleared, so
					// what gets stored depends on how Course computes getPublishYear and
					// getPublishMonth.
					course.setPublishYear(null);
					course.setPublishMonth(null);
					course.setPublishYear(course.getPublishYear());
					course.setPublishMonth(course.getPublishMonth());
					course.setDownloadStatus(DownloadStatus.NOT_START.name());
					courseDao.create(course);
				}
				return null;
			}
		});
	}

	/**
	 * Writes server versions over local rows in one batch, using a courseId-to-local-course map to
	 * carry over or reset download state.
	 */
	private void batchUpdate(final List<Course> serverList, List<Course> clientList, final String courseType)
			throws Exception {
		final Map<String, Course> courseMap = new HashMap<String, Course>();
		for (Course course : clientList) {
			courseMap.put(course.getCourseId(), course);
		}
		courseDao.callBatchTasks(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				for (Course course : serverList) {
					Course localCourse = courseMap.get(course.getCourseId());
					course.setType(courseType);

					course.setPublishYear(null);
					course.setPublishMonth(null);
					
					course.setPublishYear(course.getPublishYear());
					course.setPublishMonth(course.getPublishMonth());

					// A changed file URL resets progress to 0 and marks UPDATE. It deletes the
					// file named by the local record, since the server's record already carries
					// the new name.
					if (BooleanUtils.toBoolean(course.getFileUrlChanged())) {
						course.setDownloadStatus(DownloadStatus.UPDATE.name());
						course.setPercent(0.0f);
						if (localCourse != null) {
							deleteFile(localCourse.getFileName());
						}
					} else {
						// With an unchanged URL, the local percent and status are copied over, so
						// a partial or finished download survives the update. With no local row,
						// the server's values stay.
						if (localCourse != null) {
							course.setPercent(localCourse.getPercent());
							course.setDownloadStatus(localCourse
									.getDownloadStatus());
						}
					}
					// update writes by id and never inserts, so a server course with no local row
					// changes nothing.
					courseDao.update(course);
				}
				return null;
			}
		});
		
		// Exam clearing runs after the batch has finished, outside it.
		for (Course serverCourse : serverList) {
			if (BooleanUtils.toBoolean(serverCourse.getFileUrlChanged())) {
				examDAO.clearExam(serverCourse.getCourseId());
			}
		}
	}

	@Override
	public void sync(SyncResult<Course> syncResult) {
		// Adds run first. The update step then reads all local products, including the ones just
		// added. Deletes run last. Any exception skips the remaining steps and is only logged.
		if (syncResult == null) {
			return;
		}
		
		try {
			if (CollectionUtils.isNotEmpty(syncResult.getAddList())) {
				batchAdd(syncResult.getAddList(),PRODUCT_TYPE);
			}
			if (CollectionUtils.isNotEmpty(syncResult.getUpdateList())) {
				List<Course> clientList = queryAllProduct();
				batchUpdate(syncResult.getUpdateList(),clientList,PRODUCT_TYPE);
			}
			if (CollectionUtils.isNotEmpty(syncResult.getDeleteList())) {
				// Files are removed before their rows, using the file names from the server's
				// delete list.
				for(Course course : syncResult.getDeleteList()){
					deleteFile(course.getFileName());
				}
				courseDao.delete(syncResult.getDeleteList());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ormlite", "error when sync..", e);
		}
	}

	@Override
	public List<Course> searchProduct(Course course, OrderBy orderBy) {
		return search(course, orderBy,PRODUCT_TYPE);
	}

	@Override
	public List<Course> search(Course course, OrderBy orderBy,String courseType) {
		try {
			List<StudyRecord> studyRecords = studyRecordDAO.queryAll();
			Map<String, StudyRecord> studyRecordMap = new HashMap<String, StudyRecord>();
			for (StudyRecord studyRecord : studyRecords) {
				// Keyed by courseId; a later record with the same courseId replaces an earlier
				// one.
				studyRecordMap.put(studyRecord.getCourseId(), studyRecord);
			}

			List<UserExam> userExams = examDAO.queryAllUserExam();
			Map<String, UserExam> userExamMap = new HashMap<String, UserExam>();
			for (UserExam userExam : userExams) {
				// Keyed by examId, but later looked up by course id, so an exam is matched to the
				// course whose id equals the exam id.
				userExamMap.put(userExam.getExamId(), userExam);
			}

			QueryBuilder<Course, String> queryBuilder = courseDao.queryBuilder();
			Where<Course, String> where = queryBuilder.where();
			where.isNotNull("courseId");
			if (StringUtils.isNotBlank(courseType)) {
				where.and();
				where.eq("type", courseType);
			}
			if (course != null) {
				if (StringUtils.isNotEmpty(course.getProductSeries())) {
					where.and();
					where.eq("productSeries", course.getProductSeries());
				}

				if(course.getPublishYear() != null){
					where.and().ge("publishYear", course.getPublishYear());
				}
				// With month m, the or-clause accepts publishMonth >= m - 1 or a later year, and
				// and(2) joins it to the clauses built so far. For m = 5, a row from the chosen
				// year needs publishMonth 4 or more.
				if (course.getPublishMonth() != null) {
					// the month counts within the chosen year only: a later year passes with any month
					where.or(where.ge("publishMonth",course.getPublishMonth() - 1),
							where.gt("publishYear", course.getPublishYear()));
					where.and(2);
				}

				if (StringUtils.isNotEmpty(course.getDownloadStatus())) {
					where.and().eq("downloadStatus", course.getDownloadStatus());
				}

				// Substring match; the name is not escaped, so % or _ in it act as wildcards.
				if (StringUtils.isNotEmpty(course.getName())) {
					where.and().like("name", "%" + course.getName() + "%");
				}
			}

			// Every order other than HOT sorts newest createTime first; HOT leaves the database
			// order.
			if (orderBy != OrderBy.HOT) {
				queryBuilder.orderBy("createTime", false);
			}
			PreparedQuery<Course> preparedQuery = queryBuilder.prepare();

			List<Course> result = courseDao.query(preparedQuery);

			for (Course c : result) {
				if (studyRecordMap.containsKey(c.getCourseId())) {
					StudyRecord r = studyRecordMap.get(c.getCourseId());
					// Progress is capped at 100 even if the stored record is higher.
					c.setStudyPercent(Math.min(r.getStudyPercent(), 100f));
				}

				if (userExamMap.containsKey(c.getCourseId())) {
					UserExam u = userExamMap.get(c.getCourseId());
					c.setSubmitCount(u.getSubmitCount());
					c.setActualScore(u.getScore());
					
					int passScore;
					// The pass mark defaults to 60 when the course has none: a score of 59 fails
					// and 60 passes.
					if (c.getPassScore() == null) {
						passScore = 60;
					} else {
						passScore = c.getPassScore();
					}
					c.setExamPassed(u.getScore() >= passScore);
				}
			}
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "error when search..", e);
		}
		return null;
	}

	@Override
	public List<Course> queryAllProduct() {
		return queryByType(PRODUCT_TYPE);
	}

	/**
	 * Exact match on type. Returns null on failure, which asSeriesList tolerates.
	 */
	private List<Course> queryByType(String courseType) {
		try {
			return courseDao.queryForEq("type", courseType);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "error when query all..", e);
		}
		return null;
	}

	@Override
	public List<String> queryAllProductSeries() {
		List<Course> allCourses = queryAllProduct();
		return asSeriesList(allCourses);
	}
	
	/**
	 * Distinct, non-blank series names. HashSet gives no defined order.
	 */
	private List<String> asSeriesList(List<Course> courseList){
		Set<String> series = new HashSet<String>();
		if(CollectionUtils.isNotEmpty(courseList)){
			for(Course course : courseList){
				if(StringUtils.isNotBlank(course.getProductSeries())){
					series.add(course.getProductSeries());
				}
			}
		}
		return new ArrayList<String>(series);
	}

	@Override
	public void syncStudy(SyncResult<Course> syncResult) {
		if (syncResult == null) {
			return;
		}
		try {
			if (CollectionUtils.isNotEmpty(syncResult.getAddList())) {
				batchAdd(syncResult.getAddList(),STUDY_TYPE);
			}
			if (CollectionUtils.isNotEmpty(syncResult.getUpdateList())) {
				List<Course> clientList = queryAllStudy();
				batchUpdate(syncResult.getUpdateList(),clientList,STUDY_TYPE);
			}
			if (CollectionUtils.isNotEmpty(syncResult.getDeleteList())) {
				for(Course course : syncResult.getDeleteList()){
					deleteFile(course.getFileName());
				}
				courseDao.delete(syncResult.getDeleteList());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ormlite", "error when sync..", e);
		}
	
	}

	@Override
	public List<Course> queryAllStudy() {
		return queryByType(STUDY_TYPE);
	}

	@Override
	public List<Course> searchStudy(Course course,OrderBy orderBy) {
		return search(course,orderBy, STUDY_TYPE);
	}

	@Override
	public List<String> queryAllStudySeries() {
		List<Course> allCourses = queryAllStudy();
		return asSeriesList(allCourses);
	}

	@Override
	public void updateDownloadStatus(String courseId, DownloadStatus status) {
		if(StringUtils.isEmpty(courseId)){
			Log.e("ormlite", "courseId cannot be empty.");
			return;
		}
		
		try {
			Course course = courseDao.queryForId(courseId);
			if(course == null){
				Log.e("ormlite", "no such course matching courseId:" + courseId);
				return;
			}
			course.setDownloadStatus(status.name());
			courseDao.update(course);
			
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "error happens when updateDownloadStatus.", e);
		}
	}

	@Override
	public void updateDownloadPercent(String courseId, float percent) {
		if(StringUtils.isEmpty(courseId)){
			Log.e("ormlite", "courseId cannot be empty.");
			return;
		}
		
		try {
			if(percent < 0){
				percent = 0f;
			}
			UpdateBuilder<Course, String> updateBuilder = this.courseDao
					.updateBuilder();
			updateBuilder.updateColumnValue("percent", percent);
			updateBuilder.updateColumnValue("downloadStatus",
					percent >= 100 ? DownloadStatus.COMPLETE.name()
							: DownloadStatus.DOWNLOADING.name());
			updateBuilder.where().idEq(courseId);
			updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "error happens when updateDownloadPercent.", e);
		}
	}

	@Override
	public Course queryById(String courseId) {
		try {
			return this.courseDao.queryForId(courseId);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "error happens when queryById "+courseId+" .", e);
		}
		return null;
	}

	@Override
	public void clearDownload(String courseId) {
		if(StringUtils.isEmpty(courseId)){
			Log.e("ormlite", "courseId cannot be empty.");
			return;
		}
		
		try {
			Course course = courseDao.queryForId(courseId);
			if(course == null){
				Log.e("ormlite", "no such course matching courseId:" + courseId);
				return;
			}
			course.setDownloadStatus(DownloadStatus.NOT_START.name());
			course.setPercent(0.0f);
			courseDao.update(course);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "error happens when clearDownload.", e);
		}
	}

	private void deleteFile(String fileName) {
		if(StringUtils.isBlank(fileName)){
			return;
		}
		// 如果是线上地址，删除‘http://***/’以及后面的'.zip'；
		int fromIndex = fileName.startsWith("http://") ? (fileName
				.lastIndexOf("/") + 1) : 0;
		int endIndex = fileName.endsWith(".zip") ? fileName.length() - 4
				: fileName.length();
		String name = fileName.substring(fromIndex, endIndex);
		File baseDir = new File(BASE_PATH);
		File targetFile = new File(baseDir, name);
		// The resolved path must lie strictly below BASE_PATH. Names that climb out with "..", and
		// the base directory itself, are refused.
		if (!isInsideDirectory(baseDir, targetFile)) {
			Log.e("ormlite", "file " + name + " is not inside " + BASE_PATH + ", skip deleting.");
			return;
		}
		if (targetFile.exists()) {
			Log.i("ormlite", "start to delete file " + name);
			try {
				// Directories are removed with all their contents.
				if (targetFile.isDirectory()) {
					FileUtils.deleteDirectory(targetFile);
				} else {
					targetFile.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("ormlite", "delete directory failed.", e);
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. Requiring the separator
	 * after the base stops a sibling such as a "midh2" folder from matching and excludes the base
	 * itself. If a path cannot be resolved, false is returned, so nothing is deleted.
	 */
	private static boolean isInsideDirectory(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			Log.e("ormlite", "resolve path failed.", e);
			return false;
		}
	}

	@Override
	public Date loadLatestProductTime() {
		Course product = getLatestCourse(PRODUCT_TYPE);
		return product == null?new Date():product.getModifyDate();
	}

	/**
	 * Newest row of the given type by modifyDate; null when there is none or the query fails.
	 */
	private Course getLatestCourse(String type) {
		try {
			QueryBuilder<Course, String> builder = courseDao.queryBuilder();
			builder.where().eq("type", type);
			builder.orderBy("modifyDate", false);
			return courseDao.queryForFirst(builder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Date loadLatestStudyTime() {
		Course study = getLatestCourse(STUDY_TYPE);
		return study == null?new Date():study.getModifyDate();
	}
}
