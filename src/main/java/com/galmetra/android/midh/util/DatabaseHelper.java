/*
 * Manages the app's SQLite database file on external storage through OrmLite. A shared instance
 * opens it at schema version 8. checkDatabase moves a file left at the legacy path, or creates a
 * new file and seeds it from a bundled asset. onCreate builds every entity table, and onUpgrade
 * migrates older schemas step by step. checkDatabase has to run before the database is first
 * opened: otherwise the open helper creates a file at DB_NAME first, and a legacy file would then
 * be deleted instead of moved.
 */
package com.galmetra.android.midh.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galmetra.android.midh.model.Course;
import com.galmetra.android.midh.model.Exam;
import com.galmetra.android.midh.model.ExamQuestion;
import com.galmetra.android.midh.model.LoginLog;
import com.galmetra.android.midh.model.Notice;
import com.galmetra.android.midh.model.Research;
import com.galmetra.android.midh.model.ResearchQuestion;
import com.galmetra.android.midh.model.SearchHistory;
import com.galmetra.android.midh.model.StudyRecord;
import com.galmetra.android.midh.model.UserExam;
import com.galmetra.android.midh.model.UserExamDetail;
import com.galmetra.android.midh.model.UserResearch;
import com.galmetra.android.midh.model.UserResearchDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper{
	/**
	 * Legacy location; when it exists, checkDatabase either moves it to DB_NAME or deletes it.
	 */
	public static final String OLD_DB_NAME = "/sdcard/lenovo.db";
	/**
	 * Built once at class load from the external storage root; the database lives in a hidden
	 * folder under it.
	 */
	public static final String DB_NAME = Environment.getExternalStorageDirectory() + "/mlearning/.database/lenovo.db";

	/**
	 * Shared by every getInstance caller; only the Context passed on the first call is kept, for
	 * as long as the instance lives.
	 */
	private static DatabaseHelper instance;
	private Context context;
	/**
	 * Schema version handed to the open helper; raising it makes onUpgrade run with the stored
	 * version as oldVersion, so each increase needs a matching block there.
	 */
	private static final int DEFAULT_VERSION = 8;

	private DatabaseHelper(Context context){
		super(context, DB_NAME, null, DEFAULT_VERSION);
		this.context = context;
	}

	public static DatabaseHelper getInstance(Context context){
		if(instance == null){
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	public void checkDatabase () {
		File oldFile = new File(OLD_DB_NAME);
		File newFile = new File(DB_NAME);
		// Four cases: only the old file exists, so it is moved; both exist, so the old one is
		// discarded and the new one kept; neither exists, so a new file is created and seeded;
		// only the new file exists, so nothing is done.
		if (oldFile.exists()) {
			if (!newFile.exists()) {
				try {
					Log.i("ormlite", "trying to move file " + OLD_DB_NAME + " to " + DB_NAME + ".");
					// A failed move is only logged and leaves the old file where it was, so the
					// next call tries the move again.
					FileUtils.moveFile(oldFile, newFile);
				} catch (IOException e) {
					Log.e("ormlite", "move file " + OLD_DB_NAME + " to " + DB_NAME + " failed .", e);
				}
			} else {
				FileUtils.deleteQuietly(oldFile);
			}
		} else if (!newFile.exists()) {	//删除旧数据库相关文件
			try {
				// The parent folders must exist before createNewFile, which throws IOException if
				// they do not.
				if(!newFile.getParentFile().exists())
					newFile.getParentFile().mkdirs();
				newFile.createNewFile();
				// Removes a leftover folder under the external storage root before the fresh
				// database is seeded.
				FileUtils.deleteDirectory(new File(Environment.getExternalStorageDirectory(), "midh"));
				// createNewFile leaves a zero-length file, which dataBaseExists treats as missing,
				// so this call goes on to fill it from the asset.
				createDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}//else 	bingo!新版本数据库就位
	}

	/** 
	 * 复制数据库文件到
	 * 制定位置
	 * ***/
	private void copyDataBase() throws IOException{
		// Streams the bundled asset over DB_NAME in 1024-byte chunks until read returns no more
		// bytes, replacing whatever the open helper wrote there.
		InputStream myInput = context.getAssets().open("lenovo.db");    
		OutputStream myOutput = new FileOutputStream(DB_NAME);    
		byte[] buffer = new byte[1024];    
		int length;    
		while ((length = myInput.read(buffer)) > 0){    
			myOutput.write(buffer, 0, length);    
		}
		myOutput.flush();    
		myOutput.close();    
		myInput.close();    
	}

	/**
	 * 创建数据库
	 * @throws IOException
	 */
	public void createDataBase() throws IOException{
		// Runs only when the file cannot be opened read-only or is empty. getReadableDatabase lets the open
		// helper create it and run onCreate, then the asset copy overwrites it. Failures of either
		// step are printed and swallowed.
		boolean dbExist = dataBaseExists();
		if (!dbExist) {
			try {
				this.getReadableDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				copyDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查数据库是否存在
	 */
	private boolean dataBaseExists() {
		SQLiteDatabase checkDB = null;
		try {
			// Any open failure, including a missing file, counts as "does not exist", and so does the
			// empty file that checkDatabase creates, which SQLite opens as a valid empty database.
			checkDB = SQLiteDatabase.openDatabase(DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) { }
		if (checkDB != null)
			checkDB.close();
		return checkDB != null && new File(DB_NAME).length() != 0;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			// A failure is only logged, so the database still opens with whatever tables were
			// created before the error.
			createTables(connectionSource);
		} catch (SQLException e) {
			Log.e("ormlite", "table create failed");
		}
	}

	private static void createTables(ConnectionSource connectionSource) throws SQLException {
		Log.i("ormlite", "start to create database on " + DB_NAME);
		// Each call does nothing for a table that already exists, so running this on a copied
		// asset database keeps its rows.
		TableUtils.createTableIfNotExists(connectionSource, Course.class);
		TableUtils.createTableIfNotExists(connectionSource, SearchHistory.class);
		TableUtils.createTableIfNotExists(connectionSource, LoginLog.class);
		TableUtils.createTableIfNotExists(connectionSource, Notice.class);
		TableUtils.createTableIfNotExists(connectionSource, Exam.class);
		TableUtils.createTableIfNotExists(connectionSource, ExamQuestion.class);
		TableUtils.createTableIfNotExists(connectionSource, UserExam.class);
		TableUtils.createTableIfNotExists(connectionSource, UserExamDetail.class);
		TableUtils.createTableIfNotExists(connectionSource, Research.class);
		TableUtils.createTableIfNotExists(connectionSource, ResearchQuestion.class);
		TableUtils.createTableIfNotExists(connectionSource, UserResearch.class);
		TableUtils.createTableIfNotExists(connectionSource, UserResearchDetail.class);
		TableUtils.createTableIfNotExists(connectionSource, StudyRecord.class);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		// Steps are cumulative and run in ascending order, so a version-1 database goes through
		// every block. The first SQLException skips all remaining steps; it is logged and thrown on,
		// so the open helper rolls the upgrade back and the stored version does not advance.
		try {
			Dao<Course, String> courseDao = DaoManager.createDao(connectionSource, Course.class);
			if(oldVersion < 2){
				Log.i("ormlite", "current version is " + oldVersion + ". ready to update to version 2.");
				String studyPercentSql = "ALTER TABLE course ADD COLUMN 'studyPercent' float ;";
				courseDao.executeRawNoArgs(studyPercentSql);
				// Appends a six-digit fraction to timestamps that are exactly 19 characters long,
				// so values stored to whole seconds take the same longer format as the rest.
				String sql = "update course SET onlineTime = onlineTime || '.000000' where length(onlineTime) = 19;";
				courseDao.updateRaw(sql);
				
				// Tables introduced in version 2; any that already exist are skipped.
				TableUtils.createTableIfNotExists(connectionSource, Exam.class);
				TableUtils.createTableIfNotExists(connectionSource, ExamQuestion.class);
				TableUtils.createTableIfNotExists(connectionSource, UserExam.class);
				TableUtils.createTableIfNotExists(connectionSource, UserExamDetail.class);
				TableUtils.createTableIfNotExists(connectionSource, Research.class);
				TableUtils.createTableIfNotExists(connectionSource, ResearchQuestion.class);
				TableUtils.createTableIfNotExists(connectionSource, UserResearch.class);
				TableUtils.createTableIfNotExists(connectionSource, UserResearchDetail.class);
				TableUtils.createTableIfNotExists(connectionSource, StudyRecord.class);
			}
			Dao<UserExam, String> userExamDao = DaoManager.createDao(connectionSource, UserExam.class);
			// Limited to versions 2 and up because a version-1 database had user_exam created just
			// above from the current model class instead of carrying the old schema.
			if(oldVersion >= 2 && oldVersion < 3){
				String submitFlagSql = "ALTER TABLE user_exam ADD COLUMN 'submitFlag' varchar(3) DEFAULT '0';";
				userExamDao.executeRawNoArgs(submitFlagSql);
			}
			if(oldVersion < 3){
				String needExamSql = "ALTER TABLE course ADD COLUMN 'needExam' varchar(3);";
				courseDao.executeRawNoArgs(needExamSql);
				// Exams already calculating or complete are marked as submitted, so they are not
				// treated as unsubmitted.
				String sql = "update user_exam set submitFlag = '1' where status = 'CALCULATING' or status = 'COMPLETE';";
				userExamDao.updateRaw(sql);
			}
			// Same version split as the submitFlag step: a version-1 database got user_exam from
			// the current model class above, so the column is only added for versions 2 and 3.
			if(oldVersion >= 2 && oldVersion < 4){
				String submitCountSql = "ALTER TABLE user_exam ADD COLUMN 'submitCount' int(2) DEFAULT 0";
				userExamDao.executeRawNoArgs(submitCountSql);
				// Completed exams count as submitted once; all other rows keep the column default
				// of 0.
				String sql = "update user_exam set submitCount = 1 where status = 'COMPLETE'";
				userExamDao.updateRaw(sql);
			}
			if(oldVersion < 4){
				String passScoreSql = "ALTER TABLE course ADD COLUMN 'passScore' int(4) ;";
				courseDao.executeRawNoArgs(passScoreSql);
			}
			if(oldVersion < 5){
				// Replaces a publish year and month that are both 0 with null.
				String sql = "update course set publishYear = null,publishMonth = null where publishYear = 0 and publishMonth = 0;";
				courseDao.updateRaw(sql);
			}
			if(oldVersion < 6){
				String fileSizeSql = "ALTER TABLE course ADD COLUMN 'fileSize' int(8) ;";
				courseDao.executeRawNoArgs(fileSizeSql);
				String answerPaperTimeSql = "ALTER TABLE course ADD COLUMN 'answerPaperTime' int(4) ;";
				courseDao.executeRawNoArgs(answerPaperTimeSql);
			}
			if(oldVersion < 7){
				// Sets every course's modifyDate to one fixed, very early timestamp that is older
				// than any real value.
				String forceUpdateSql = "update course set modifyDate = '1970-01-01 00:00:00.000000';";
				courseDao.updateRaw(forceUpdateSql);
			}
			if(oldVersion < 8){
				// Notice rows are discarded: the table is dropped, with errors ignored if it is
				// absent, and rebuilt from the current model class.
				TableUtils.dropTable(connectionSource, Notice.class, true);
				TableUtils.createTableIfNotExists(connectionSource, Notice.class);
			}
		} catch (SQLException e) {
			Log.e("ormlite", "upgrade failed" );
			throw new RuntimeException(e);
		}
	}

}
