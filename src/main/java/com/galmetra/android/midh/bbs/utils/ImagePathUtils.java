package com.galmetra.android.midh.bbs.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * 选取图片的Uri转成本地文件路径。拍照得到的file Uri直接取其路径；相册的content Uri
 * 复制到应用缓存目录，返回副本的路径，这样之后的压缩副本也能写在它旁边。
 */
public class ImagePathUtils {

	public static String getPath(Context context, Uri uri) throws IOException {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Each pick overwrites the previous copy, like the camera's fixed temp file.
		File file = new File(context.getCacheDir(), "bbs_upload_image");
		org.apache.commons.io.FileUtils.copyInputStreamToFile(context.getContentResolver().openInputStream(uri), file);
		return file.getAbsolutePath();
	}
}
