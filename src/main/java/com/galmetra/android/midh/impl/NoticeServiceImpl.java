/*
 * Loads the latest notices by posting to the bulletin search action with no parameters and mapping
 * the reply to a Notice list.
 */
package com.galmetra.android.midh.impl;

import com.galmetra.android.midh.AbstractService;
import com.galmetra.android.midh.api.NoticeService;
import com.galmetra.android.midh.model.Notice;

import java.util.List;

/** 
 *公告Serivce
 */
public class NoticeServiceImpl extends AbstractService implements NoticeService {

	@Override
	public List<Notice> loadLatestNotice() {
		String action = "/mobileBulletin.do?method=searchMobileBulletin";
		return postForList(Notice.class,getUrl(action), null);
	}

}
