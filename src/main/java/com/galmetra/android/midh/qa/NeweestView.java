/*
 * Builds the newest-first question list tab, wired the same way as the hot list but with
 * OrderBy.NEW and its own layout. Paging is on, and pulling down refreshes through the adapter's
 * listener. The first load is started from QaActivity, not here.
 */
package com.galmetra.android.midh.qa;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.galmetra.android.midh.MainApplication;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.model.Question;
import com.galmetra.android.midh.qa.constant.EnterDetail;
import com.galmetra.android.midh.qa.ctrl.QaListAdapter;
import com.galmetra.android.midh.qa.util.Utils;
import com.galmetra.android.midh.qa.util.comp.QaBaseView;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListView;
import com.galmetra.android.midh.utils.OrderBy;

public class NeweestView extends QaBaseView {
	View parentView;
	
	public NeweestView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		parentView = MainApplication.INFLATER.inflate(R.layout.qa_newest, null);
		addView(parentView);
		initNewestList();
	}
	
	/**
	 * 最新数据
	 */
	private void initNewestList() {
		final PullDownListView newestList = (PullDownListView) parentView.findViewById(R.id.newestList);
		adapter = new QaListAdapter(newestList);
		// 开启分页
		adapter.setPageEnable(true);
		// 设置排序方式
		adapter.setOrderBy(OrderBy.NEW);
		// 设置可滚动的空间
		int height = (int) (screenHeight - context.getResources()
				.getDimension(R.dimen.qa_title_bottom_height));
		// The list area's height is the static screen height minus the title-and-bottom dimension,
		// truncated to int; for example 1280 px minus 150.5 px gives 1129.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		adapter.setCenterLp(lp);
		newestList.setAdapter(adapter);
		// 下拉实现刷新的回调对象
		newestList.setPullDownListViewListener(adapter.getPullDownListViewListener());
		newestList.setPullLoadEnable(false);
		newestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v,
					int position, final long id) {
				Question question = (Question) parent.getItemAtPosition(position);
				// Header rows are subtracted so the index matches the adapter's data; for example,
				// position 3 with one header gives index 2. The cast requires an Activity context.
				int i = position - newestList.getHeaderViewsCount();
				Utils.openDetailActivity((Activity)context, i, question, EnterDetail.INDEX);
			}
		});
	}
}
