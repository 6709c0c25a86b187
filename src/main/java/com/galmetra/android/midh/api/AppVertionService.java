package com.galmetra.android.midh.api;

import com.galmetra.android.midh.model.AppVersion;

/**
 * Service contract for reading the current app version record.
 */
public interface AppVertionService {
	
	/** 
	 * @description: 获取app version详情
	 * @return
	 */
	AppVersion updateAppversion();
}
