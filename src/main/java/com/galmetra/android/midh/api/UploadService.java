package com.galmetra.android.midh.api;

import com.galmetra.android.midh.model.Attachment;

import java.io.File;

/**
 * Upload contract: sends one file and returns its Attachment record.
 */
public interface UploadService {
	
	/**
	 * @brief: 上传文件，返回访问路径
	 * @param file
	 * @return
	 */
	Attachment upload(File file);
	
}
