/*
 * Wraps the address of one uploaded image; Topic and Reply each carry one of these.
 */
package com.galmetra.android.midh.model;

/**附件：上传后的图片*/
public class Attachment {

	/**文件地址*/
	private String fileUrl;

	public Attachment() {
	}

	public Attachment(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
