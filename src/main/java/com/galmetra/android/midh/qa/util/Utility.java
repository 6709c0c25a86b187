/*
 * Gives a ListView a fixed height equal to all its rows plus the dividers between them, so the
 * whole list shows at once, and measures the first row alone. Both methods build fresh row views
 * from the adapter and measure them with unspecified specs, so each row takes its natural size.
 */
package com.galmetra.android.midh.qa.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView的高度计算
 */
public class Utility {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter, the layout height is left as it was.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider sits between each pair of rows: three 50 px rows with 2 px dividers give 150
		// + 2 * 2 = 154.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * The measured height of the first row, measured the same way; 0 for a list without rows.
	 */
	public static int getItemHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null || listAdapter.getCount() == 0) {
			return 0;
		}
		View listItem = listAdapter.getView(0, null, listView);
		listItem.measure(0, 0);
		return listItem.getMeasuredHeight();
	}
}
