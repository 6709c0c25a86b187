/*
 * Maps image URLs to files in an image cache folder on external storage and decodes those files
 * into bitmaps scaled down toward a requested size. Decoding runs twice: first for the bounds
 * only, then with a sample size worked out from those bounds.
 */
package com.galmetra.android.midh.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;

/***************
 * @description  图片缓存文件处理上类
 */
public class ImageUtil {
	
	/**
	 * Cache folder path, built and created on first use and reused after that.
	 */
	private static String urlpath;
	
	/**
	 * 图片url转本地缓存路径
	 */
	public static String imgeUrlToSDPath (String imageUrl) {
		if(imageUrl == null || imageUrl.trim().length() == 0)
			return "";
		// Only the text after the last slash is kept, so two URLs ending in the same file name
		// share one cache file.
		String name = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		//	图片路径是否存在
		if (urlpath == null) {
			urlpath = HandlerImageUtil.getSDPath()+ File.separator + "MediCare" + File.separator + "imagecache";
			File file = new File(urlpath);
			if (file.exists() == false)
				file.mkdirs();
		}
		return urlpath + File.separator + name;
	}

	/**
	 * 将路径加载成bitmap
	 */
	public static Bitmap decodefileBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Log.e("ImageLoadHandle", "imagetask--decodefileBitmap->" + (path != null && path.trim().length() > 0 && new File(path).exists()));
		if (path != null && path.trim().length() > 0 && new File(path).exists()) {
			BitmapFactory.decodeFile(path, options);

			// The first decode only filled in outWidth and outHeight, and those bounds drive the
			// sample size used here.
			options.inSampleSize = calculateInSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			// BitmapFactory returns null if the file cannot be decoded as an image.
			return BitmapFactory.decodeFile(path, options);
		}
		return null;
	}

	public static Bitmap decodeUrlBitmap(String url, int width, int height) {
		return decodefileBitmap(ImageUtil.imgeUrlToSDPath(url), width, height);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// The smaller rounded ratio wins; e.g. a 1000x800 image for 300x200 gives
			// round(800/200)=4 and round(1000/300)=3, so 3 is used and the result is 333x266.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

}
