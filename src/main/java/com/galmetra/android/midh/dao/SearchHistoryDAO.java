package com.galmetra.android.midh.dao;

import java.util.List;

/**
 * Keyword search history, read back for the current user only.
 */
public interface SearchHistoryDAO {

	/**
	 * 保存搜索历史
	 * @param keyword
	 */
	public void save(String keyword);
	
	/**
	 * 删除某条数据
	 * @param keyword
	 */
	public void remove(String keyword);
	
	/**
	 * 移出所有搜索历史
	 */
	public void removeAll();
	/**
	 * 查找当前用户的搜索历史
	 * @return
	 */
	public List<String> queryAllKeyWords();
}
