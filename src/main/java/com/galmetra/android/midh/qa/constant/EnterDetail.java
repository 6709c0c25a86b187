package com.galmetra.android.midh.qa.constant;

/**
 * Which screen the question detail was opened from: home, mine or search.
 */
public enum EnterDetail {

	INDEX, //首页
	ME,    //我的
	SEARCH,//搜索页面
}
