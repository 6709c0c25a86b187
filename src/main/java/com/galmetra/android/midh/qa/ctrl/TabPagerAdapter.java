/*
 * Feeds a ViewPager from a fixed list of ready-made Views. It adds a page's View to the container
 * when the page is created and removes it when the page is destroyed.
 */
package com.galmetra.android.midh.qa.ctrl;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 标签页切换的适配器: 每页就是列表中的一个View, 页的顺序即列表的顺序。
 */
public class TabPagerAdapter extends PagerAdapter {
	protected List<? extends View> viewList;

	public TabPagerAdapter(List<? extends View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		// The same View object is added each time its page is created. It must already have been
		// removed by destroyItem, or addView throws because the view still has a parent.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This identity test works because instantiateItem returns the View itself as the key for
		// its page.
		return view == object;
	}
}
