/*
 * Stores search keywords, each with a use count in its hint field, in the SearchHistory table
 * keyed by the keyword, through an ORMLite DAO on DatabaseHelper's connection. save inserts an
 * unseen keyword with hint 0 or increments the hint of a known one. queryAllKeyWords returns the
 * keywords with the highest hint first, remove deletes one keyword and removeAll empties the
 * table. SQL errors are printed and logged, never thrown.
 */
package com.galmetra.android.midh.dao.impl;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.galmetra.android.midh.dao.AbstractDAO;
import com.galmetra.android.midh.dao.SearchHistoryDAO;
import com.galmetra.android.midh.model.SearchHistory;
import com.galmetra.android.midh.util.DatabaseHelper;
import com.galmetra.android.midh.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SearchHistoryDAOImpl extends AbstractDAO implements SearchHistoryDAO {

	private ConnectionSource connectionSource;
	private Dao<SearchHistory, String> searchDao;
	public SearchHistoryDAOImpl(Context context) {
		super(context);
		try {

			// The connection source is kept in a field because removeAll clears the table through
			// it rather than through the DAO.
			connectionSource = new AndroidConnectionSource(DatabaseHelper.getInstance(context));
			searchDao = DaoManager.createDao(connectionSource, SearchHistory.class);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "error create instance", e);
		}

	}

	@Override
	public void removeAll() {
		try {
			TableUtils.clearTable(connectionSource, SearchHistory.class);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "error happens when remove all.", e);
		}
	}

	@Override
	public List<String> queryAllKeyWords() {
		QueryBuilder<SearchHistory, String> queryBuilder = searchDao.queryBuilder();
		// A keyword saved three times (hint 2) is listed before one saved once (hint 0).
		queryBuilder.orderBy("hint", false);//false：降序，true：升序
		try {
			PreparedQuery<SearchHistory> preparedQuery = queryBuilder.prepare();

			List<SearchHistory> historyList = searchDao.query(preparedQuery);
			if(CollectionUtils.isNotEmpty(historyList)){
				List<String> result = new ArrayList<String>();
				for(SearchHistory history : historyList){
					result.add(history.getKeyword());
				}
				return result;
			}

		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "error happens when query all key words", e);
		}

		// Returns null, not an empty list, when there is no history or the query fails.
		return null;
	}

	@Override
	public void remove(String keyword) {
		try {
			// The keyword is the primary key, so this deletes at most one row.
			searchDao.deleteById(keyword);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "error happens when delete "+keyword, e);
		}
	}

	@Override
	public void save(String keywords) {
		if(StringUtils.isEmpty(keywords)){
			Log.e("ormlite", "can not save a empty keywords");
			return;
		}
		try{
			// The first save("x") creates the row with hint 0, and the second raises it to 1.
			boolean exists = searchDao.idExists(keywords);
			if(exists){
				SearchHistory history = searchDao.queryForId(keywords);
				history.setHint(history.getHint() + 1);
				searchDao.update(history);
			}else{
				SearchHistory history = new SearchHistory();
				history.setKeyword(keywords);
				history.setHint(0);
				searchDao.create(history);
			}
		}catch (SQLException e) {
			e.printStackTrace();
			Log.e("ormlite", "error happens when save a keyword :"+keywords, e);
		}

	}

}
