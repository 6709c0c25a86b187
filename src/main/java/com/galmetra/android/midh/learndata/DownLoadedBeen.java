package com.galmetra.android.midh.learndata;

/**
 * One row of the downloaded list and of its delete screen. tag is the course type ("STUDY" or
 * "PRODUCT") in the list and the selection ("0"/"1") in the delete screen.
 */
public class DownLoadedBeen {
	private String course_id;
	private String tag;
	private String series;
	private String title;
	private String file_name;
	private String download_prograss;
	private String img_url;
	private String study_prograss;

	public String getCourse_id() {
		return course_id;
	}

	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getSeries() {
		return series;
	}

	public void setSeries(String series) {
		this.series = series;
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

	public void setDownload_prograss(String download_prograss) {
		this.download_prograss = download_prograss;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}


	public void setStudy_prograss(String study_prograss) {
		this.study_prograss = study_prograss;
	}

	public void setStudy_prograss(float study_prograss) {
		this.study_prograss = String.valueOf(study_prograss);
	}
}
