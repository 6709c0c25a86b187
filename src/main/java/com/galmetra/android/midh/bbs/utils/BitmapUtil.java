package com.galmetra.android.midh.bbs.utils;

import android.graphics.Bitmap;

import com.galmetra.android.midh.util.ImageUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 上传前压缩图片
 */
public class BitmapUtil {

	private static final int MAX_SIZE = 800;
	private static final int QUALITY = 80;

	/**
	 * Decodes srcPath downsampled to about MAX_SIZE x MAX_SIZE and writes it to destPath as JPEG.
	 */
	public static void saveCompressImg(String srcPath, String destPath) throws IOException {
		Bitmap bitmap = ImageUtil.decodefileBitmap(srcPath, MAX_SIZE, MAX_SIZE);
		if (bitmap == null) {
			throw new IOException("图片无法读取: " + srcPath);
		}
		OutputStream out = new FileOutputStream(destPath);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
	}
}
