/*
 * Builds the featured-topics page. It inflates the shared forum list layout, wraps its pull-down
 * list in a topic adapter in HOME_VIEW mode with paging on, and opens a topic's detail screen when
 * a row is tapped. Unlike the other tab pages it does not start loading itself, so its first data
 * request comes from the hosting index view.
 */
package com.galmetra.android.midh.bbs.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.galmetra.android.midh.MainApplication;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.bbs.ctrl.BbsTopicAdapter;
import com.galmetra.android.midh.model.Topic;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListView;

/**
 * 论坛精品帖页面
 *
 */
public class BbsHomeView extends BbsBaseView {

	View homeView;

	public BbsHomeView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// The layout is inflated with no parent, so its root is attached only by the addView call
		// below.
		homeView = MainApplication.INFLATER.inflate(R.layout.bbs_list_view,
																			 null);
		this.addView(homeView);
		initListView();
	}

	private void initListView() {
		PullDownListView pullDownListView = (PullDownListView) homeView.findViewById(R.id.bbs_pull_down_list_view);
		// No loading() call here. BbsIndexView loads this list when it is the current tab at start,
		// when it is first shown, or on refresh().
		adapter = new BbsTopicAdapter(pullDownListView, BbsTopicAdapter.HOME_VIEW);
		adapter.setPageEnable(true);
		// The placeholder height is the screen height minus the title/bottom bar dimension. For
		// example, a 1280 px screen with a 150 px dimension gives 1130 px, truncated to int.
		int height = (int) (screenHeight - context.getResources().getDimension(R.dimen.qa_title_bottom_height));
		adapter.setCenterLp(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		pullDownListView.setAdapter(adapter);
		pullDownListView.setPullDownListViewListener(adapter.getPullDownListViewListener());
		// Pulling up to load more at the bottom is switched off, even though paging is enabled on
		// the adapter.
		pullDownListView.setPullLoadEnable(false);
		pullDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Topic topic = (Topic) parent.getItemAtPosition(position);
				// A null item is ignored instead of starting the detail screen.
				if (topic != null) {
					Intent intent = new Intent(context,BbsTopicDetailActivity.class);
					// The whole topic is serialized to a fastjson string under the key
					// "INTENT_KEY" and is not passed as a Parcelable.
					intent.putExtra("INTENT_KEY",JSON.toJSONString(topic));
					context.startActivity(intent);
				}
			}
		});
	}
}
