/*
 * Builds the forum-modules page. The shared list layout wraps a module adapter, and tapping a
 * module with no children opens that module's topic list. Loading starts as soon as the view is
 * constructed.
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
import com.galmetra.android.midh.bbs.ctrl.BbsModuleAdapter;
import com.galmetra.android.midh.model.TopicModule;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListView;

/**
 * 论坛版块页面
 *
 */
public class BbsModuleView extends BbsBaseView {

	View moduleView;

	public BbsModuleView(Context context) {
		super(context);
		init();
	}

	private void init() {
		moduleView = MainApplication.INFLATER.inflate(R.layout.bbs_list_view,
																			 null);
		this.addView(moduleView);
		initListView();
	}

	private void initListView() {
		PullDownListView pullDownListView = (PullDownListView) moduleView.findViewById(R.id.bbs_pull_down_list_view);
		adapter = new BbsModuleAdapter(pullDownListView);
		// This uses the same sizing as the other tab pages: the screen height minus the
		// title/bottom dimension, truncated to int.
		int height = (int) (screenHeight - context.getResources().getDimension(R.dimen.qa_title_bottom_height));
		adapter.setCenterLp(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		pullDownListView.setAdapter(adapter);
		pullDownListView.setPullDownListViewListener(adapter.getPullDownListViewListener());
		// Bottom pull-load is off, and unlike the topic pages this adapter never has paging
		// enabled.
		pullDownListView.setPullLoadEnable(false);
		pullDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TopicModule topicModule = (TopicModule) parent.getItemAtPosition(position);
				// Only leaf modules, whose child list is null, open a topic list. The module is
				// passed as a JSON string under "INTENT_KEY".
				if (topicModule != null && topicModule.getChildModules()==null) {
					Intent intent = new Intent(context,BbsTopicListActivity.class);
					intent.putExtra("INTENT_KEY",JSON.toJSONString(topicModule));
					context.startActivity(intent);
				}
			}
		});
		// Loading starts in the constructor, so the request is made even before the modules tab is
		// shown.
		adapter.loading();
	}

}
