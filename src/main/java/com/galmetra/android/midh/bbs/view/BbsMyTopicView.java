/*
 * Builds the "my topics" page. The shared list layout is backed by a topic adapter in MY_TOPIC
 * mode with paging, and tapping a row starts the topic detail screen with the topic encoded as
 * JSON. The data request is issued from the constructor, before the tab is ever selected.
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
 * 论坛我发表的帖子
 *
 */
public class BbsMyTopicView extends BbsBaseView {
		
	View myTopicView;

	public BbsMyTopicView(Context context) {
		super(context);
		init();
	}

	private void init() {
		myTopicView = MainApplication.INFLATER.inflate(R.layout.bbs_list_view, null);
		this.addView(myTopicView);
		initListView();
	}

	private void initListView() {
		// The list is declared final because the click listener below uses it.
		final PullDownListView pullDownListView = (PullDownListView) myTopicView.findViewById(R.id.bbs_pull_down_list_view);
		adapter = new BbsTopicAdapter(pullDownListView, BbsTopicAdapter.MY_TOPIC);
		adapter.setPageEnable(true);
		// The placeholder fills the screen height minus the title/bottom bar dimension, cast to
		// int after the float subtraction.
		int height = (int) (screenHeight - context.getResources().getDimension(R.dimen.qa_title_bottom_height));
		adapter.setCenterLp(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		pullDownListView.setAdapter(adapter);
		pullDownListView.setPullDownListViewListener(adapter.getPullDownListViewListener());
		// Bottom pull-load is turned off for this list.
		pullDownListView.setPullLoadEnable(false);
		pullDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Topic topic = (Topic) parent.getItemAtPosition(position);
				// Rows with no item are skipped.
				if (topic != null) {
					position = position - pullDownListView.getHeaderViewsCount();
					Intent intent = new Intent(context,BbsTopicDetailActivity.class);
					// The detail screen receives the topic as a JSON string under "INTENT_KEY".
					intent.putExtra("INTENT_KEY",JSON.toJSONString(topic));
					context.startActivity(intent);
				}
			}
		});
		// Loading starts immediately, while the view is still being constructed.
		adapter.loading();
	}
}
