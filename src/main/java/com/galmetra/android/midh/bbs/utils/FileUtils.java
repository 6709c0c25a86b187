/*
 * Deletes the file or empty folder at path and returns whether it was deleted.
 */
package com.galmetra.android.midh.bbs.utils;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

	public static boolean delete(String path) {
		return new File(path).delete();
	}
}
