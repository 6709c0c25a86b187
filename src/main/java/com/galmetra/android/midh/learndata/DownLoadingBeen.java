/*
 * Holds one row of the downloading list as plain mutable fields with no logic. Callers fill it
 * through the setters and read it back through the getters, so each value is whatever was last
 * set: null for unset strings and 0 for unset numbers.
 */
package com.galmetra.android.midh.learndata;

/**
 * One row of the downloading list and of its delete screen.
 * download_state: "3" not started, "0" paused, "1" downloading; tag: "0"/"1" unselected/selected
 * in the delete screen; downloading_rate: the stored percent; max and download_size: the bytes
 * that the download service reports.
 */
public class DownLoadingBeen {
	private String download_state;
	private String title;
	private String file_name;
	private String course_id;
	private String download_url;
	/**
	 * file_size is text while max is an int, and nothing in this class converts one into the other
	 * or checks that they agree.
	 */
	private String file_size;
	private String img_url;
	private String tag;
	/**
	 * Set on its own, apart from max and download_size; no setter here derives the percent from
	 * the byte counts. A caller that updates the bytes must also set this if the shown rate should
	 * follow.
	 */
	private float downloading_rate;
	private int max;
	private int download_size;

	public String getDownload_state() {
		return download_state;
	}

	public void setDownload_state(String download_state) {
		this.download_state = download_state;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getCourse_id() {
		return course_id;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getFile_size() {
		return file_size;
	}

	public void setFile_size(String file_size) {
		this.file_size = file_size;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public float getDownloading_rate() {
		return downloading_rate;
	}

	public void setDownloading_rate(float downloading_rate) {
		this.downloading_rate = downloading_rate;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getDownload_size() {
		return download_size;
	}

	public void setDownload_size(int download_size) {
		this.download_size = download_size;
	}
}
