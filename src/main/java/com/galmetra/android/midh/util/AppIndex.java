/*
 * Fixed integer codes, 1 through 8, that tag the app's commonly visited home screens for
 * statistics; each value is distinct and the interface holds nothing else.
 */
package com.galmetra.android.midh.util;

/**************************
 * @description 标识某些常用页面以统计
 */
public interface AppIndex {
	public static final int APP_HOME_HOME = 1;//点击应用之后的主页
	public static final int APP_HOME_PRODUCT = 2;
	public static final int APP_HOME_LEARN = 3;
	public static final int APP_HOME_QA = 4;
	public static final int APP_HOME_EXAM = 5;
	public static final int APP_HOME_INVESTIGATE = 6;
	public static final int APP_HOME_BBS = 7;
	public static final int APP_HOME_SET = 8;
}
