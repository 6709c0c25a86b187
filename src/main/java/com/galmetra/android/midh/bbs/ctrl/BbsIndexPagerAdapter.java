/*
 * Adds nothing to TabPagerAdapter and only passes it the list of board page views.
 */
package com.galmetra.android.midh.bbs.ctrl;

import com.galmetra.android.midh.bbs.view.BbsBaseView;
import com.galmetra.android.midh.qa.ctrl.TabPagerAdapter;

import java.util.List;

/**
 * 论坛首页四个标签页的切换适配器
 */
public class BbsIndexPagerAdapter extends TabPagerAdapter {

	public BbsIndexPagerAdapter(List<BbsBaseView> viewList) {
		super(viewList);
	}
}
