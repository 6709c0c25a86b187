/*
 * Maps one home-page carousel notice to the ORMLite table notice, keyed by id.
 */
package com.galmetra.android.midh.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**公告：首页轮播图*/
@DatabaseTable(tableName = "notice")
public class Notice implements Serializable {

	@DatabaseField(id = true)
	private String id;

	/**图片地址*/
	@DatabaseField
	private String imageUrl;

	/**点击后打开的链接*/
	@DatabaseField
	private String linkUrl;

	/**显示顺序*/
	@DatabaseField
	private int showOrder;

	/**
	 * id and showOrder have setters but no getters, so this class never hands them back. ORMLite
	 * reads and writes the annotated fields directly, so both still reach the table.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setShowOrder(int showOrder) {
		this.showOrder = showOrder;
	}
}
