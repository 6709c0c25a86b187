/*
 * Plain data holder, filled through its setters and read through its getters, with no rules of its
 * own. Being Serializable, it can be put into an Intent or Bundle as a serializable extra.
 */
package com.galmetra.android.midh.testcentrum;

import java.io.Serializable;

/**
 * One row of the exam list and of the survey list. A negative score means the exam is not graded
 * yet, and tag holds the status label the adapters switch on.
 */
public class TestCentralityBeen implements Serializable{
	/**
	 * Text values are kept as given, without parsing or checks. Each is null until its setter
	 * runs.
	 */
	private String examid,ispass,tag,islookanser,sparestart_time,time,title,descreption,timelegth,total,credit,reserachid;
	/**
	 * Both default to 0, so a row whose score was never set reads as graded with 0 rather than as
	 * ungraded.
	 */
	private int score,passrate;
	public String getExamid() {
		return examid;
	}
	public void setExamid(String examid) {
		this.examid = examid;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getPassrate() {
		return passrate;
	}
	public void setPassrate(int passrate) {
		this.passrate = passrate;
	}
	public String getIspass() {
		return ispass;
	}
	public void setIspass(String ispass) {
		this.ispass = ispass;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getIslookanser() {
		return islookanser;
	}
	public void setIslookanser(String islookanser) {
		this.islookanser = islookanser;
	}
	public String getSparestart_time() {
		return sparestart_time;
	}
	public void setSparestart_time(String sparestart_time) {
		this.sparestart_time = sparestart_time;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescreption() {
		return descreption;
	}
	public void setDescreption(String descreption) {
		this.descreption = descreption;
	}
	public String getTimelegth() {
		return timelegth;
	}
	public void setTimelegth(String timelegth) {
		this.timelegth = timelegth;
	}
	public String getTotal() {
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public void setCredit(String credit) {
		this.credit = credit;
	}
	public String getReserachid() {
		return reserachid;
	}
	public void setReserachid(String reserachid) {
		this.reserachid = reserachid;
	}
}
