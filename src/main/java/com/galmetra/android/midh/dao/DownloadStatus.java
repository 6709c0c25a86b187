package com.galmetra.android.midh.dao;

/**
 * 下载状态
 * 
 */
public enum DownloadStatus {
	/**
	 * Download state of a course, as set through ProductDAO.updateDownloadStatus.
	 */
	NOT_START, //未开始
	DOWNLOADING,//下载中
	COMPLETE,//已完成
	UPDATE//更新中
	;
}
