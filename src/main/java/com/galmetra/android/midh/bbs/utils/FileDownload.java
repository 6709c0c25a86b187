package com.galmetra.android.midh.bbs.utils;

import java.io.File;
import java.net.URL;

/**
 * 下载远程文件到本地
 */
public class FileDownload {

	private static final int TIMEOUT = 20000;

	/**
	 * Saves the body of a GET on url to destPath, creating its folders. On failure the partial
	 * file is removed, so that ImageCache does not take it for a cached image, and false is
	 * returned.
	 */
	public static boolean download(String url, String destPath) {
		File file = new File(destPath);
		try {
			org.apache.commons.io.FileUtils.copyURLToFile(new URL(url), file, TIMEOUT, TIMEOUT);
			return true;
		} catch (Exception e) {
			LoggerUtils.error(FileDownload.class.getName(), "下载失败: " + url, e);
			file.delete();
			return false;
		}
	}
}
