/*
 * Keeps the most recent list of notices in a local ORMLite table and reads it back in display
 * order. The constructor opens a connection source over the shared DatabaseHelper and builds a
 * Notice DAO. save replaces the whole table with the given list, and loadLatestNotice returns the
 * rows sorted by showOrder.
 */
package com.galmetra.android.midh.dao.impl;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galmetra.android.midh.dao.AbstractDAO;
import com.galmetra.android.midh.dao.NoticeDAO;
import com.galmetra.android.midh.model.Notice;
import com.galmetra.android.midh.util.DatabaseHelper;
import com.galmetra.android.midh.util.MD5Generator;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.commons.collections.CollectionUtils;

public class NoticeDAOImpl extends AbstractDAO implements NoticeDAO {

	private Dao<Notice, String> noticeDao;
	private ConnectionSource connectionSource;
	
	public NoticeDAOImpl(Context context) {
		super(context);
		try {
			connectionSource = new AndroidConnectionSource(DatabaseHelper.getInstance(context));
			noticeDao = DaoManager.createDao(connectionSource, Notice.class);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "error create instance", e);
		}
	}

	@Override
	public void save(final List<Notice> noticeLists) {
		// A null or empty list leaves the stored notices untouched rather than clearing them.
		if(!CollectionUtils.isEmpty(noticeLists)){
			try {
				// Clearing before inserting makes save a full replace, not a merge.
				TableUtils.clearTable(connectionSource, Notice.class);
				batchAdd(noticeLists);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("ormlite", "error happen when save latestNotice.", e);
			}
		}
	}

	private void batchAdd(final List<Notice> noticeList) throws Exception {
		// callBatchTasks runs every insert as one batch instead of one write per notice.
		noticeDao.callBatchTasks(new Callable<Object>() {
			
			@Override
			public Object call() throws Exception {
				for(Notice notice : noticeList){
					// Each notice gets a newly generated id before insert, so any id it arrived
					// with is overwritten.
					notice.setId(MD5Generator.getUUID());
					noticeDao.create(notice);
				}
				return null;
			}
		});
		
	}

	@Override
	public List<Notice> loadLatestNotice() {
		try {
			QueryBuilder<Notice, String> noticeBuilder = noticeDao
					.queryBuilder();
			// Ascending, so the lowest showOrder comes first.
			noticeBuilder.orderBy("showOrder", true);
			return noticeDao.query(noticeBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "error happens when loadLatestNotice."
					+ "result will return null", e);
			// On a query failure, callers get an empty list, not null.
			return Collections.emptyList();
		}
	}
}
