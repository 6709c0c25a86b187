package com.galmetra.android.midh.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 主键生成：MD5摘要与随机UUID
 */
public class MD5Generator {

	/**
	 * MD5 of the UTF-8 bytes as 32 lower-case hex digits, so the same text always gives the same id.
	 */
	public static String getHexMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 随机主键
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
