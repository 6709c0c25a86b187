/*
 * Serializable holder for one settings row: a leading icon resource id, the row text and a
 * trailing icon resource id, read by SetAdapter when each row is bound.
 */
package com.galmetra.android.midh.seting;

import java.io.Serializable;

/**
 * 设置listview所设置的对象
 */
public class SetBeen implements Serializable{
	
	private int imgresouse01;	// 第一张图标
	private String text;		// 中间文字
	private int imgresouse02;	// 第二张图标
	
	public int getImgresouse01() {
		return imgresouse01;
	}
	public void setImgresouse01(int imgresouse01) {
		this.imgresouse01 = imgresouse01;
	}
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	
	public int getImgresouse02() {
		return imgresouse02;
	}
	public void setImgresouse02(int imgresouse02) {
		this.imgresouse02 = imgresouse02;
	}

}
