/*
 * Cache file names come from MD5Generator, so the same URI always maps to the same file.
 */
package com.galmetra.android.midh.util;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * 图片缓存文件名：地址的MD5加上原文件的扩展名，每个地址一个文件
 */
public class NormalFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		// Query and fragment are dropped only to find the extension. img/b.jpg?v=2 gives the hash
		// of the whole URI plus .jpg.
		String path = imageUri.replaceAll("[?#].*$", "");
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		String extension = dot < 0 ? "" : name.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
		return MD5Generator.getHexMD5(imageUri) + extension;
	}
}
