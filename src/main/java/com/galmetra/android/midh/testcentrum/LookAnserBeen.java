/*
 * Serializable holder of an exam id, a question number and a status tag; LookAnserAdapter reads
 * only the tag, comparing it against fixed strings such as CORRECT and WRONG.
 */
package com.galmetra.android.midh.testcentrum;

import java.io.Serializable;

public class LookAnserBeen implements Serializable{
	private String exam_id,title_number,tag;
	public String getExam_id() {
		return exam_id;
	}
	public void setExam_id(String exam_id) {
		this.exam_id = exam_id;
	}
	public String getTitle_number() {
		return title_number;
	}
	public void setTitle_number(String title_number) {
		this.title_number = title_number;
	}
	
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}


}
