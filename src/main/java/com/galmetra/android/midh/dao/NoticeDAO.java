/*
 * Declares how notices are saved locally and how the latest stored ones are read back.
 */
package com.galmetra.android.midh.dao;

import com.galmetra.android.midh.model.Notice;

import java.util.List;

public interface NoticeDAO {

	/**
	 * 存储
	 * @param notices
	 */
	public void save(List<Notice> notices);
	
	/**
	 * 加载本地最新的6条数据
	 * @return
	 */
	public List<Notice> loadLatestNotice();
}
