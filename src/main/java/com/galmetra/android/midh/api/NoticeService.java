/*
 * Declares the service call that fetches the latest notices as a list.
 */
package com.galmetra.android.midh.api;

import com.galmetra.android.midh.model.Notice;

import java.util.List;

public interface NoticeService {
	
	/**
	 * 查询最新的公告
	 * @return
	 */
	List<Notice> loadLatestNotice();
}
