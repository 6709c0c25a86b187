package com.galmetra.android.midh.bbs.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Pair;

import com.galmetra.android.midh.util.ImageUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片预览的缩放比例
 */
public class ImageUtils {

	/**
	 * Reads only the bounds of the image behind uri and returns the inSampleSize that brings it
	 * near size (width, height).
	 */
	public static int getBitmapFactorySampleSize(Context context, Uri uri, Pair<Integer, Integer> size) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		InputStream is = context.getContentResolver().openInputStream(uri);
		try {
			BitmapFactory.decodeStream(is, null, opts);
		} finally {
			is.close();
		}
		return ImageUtil.calculateInSampleSize(opts, size.first, size.second);
	}
}
