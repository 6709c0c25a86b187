/*
 * Shows the topics of one forum module, passed in as JSON under INTENT_KEY. onCreate parses the
 * TopicModule first because both initHeadView and initListView read it. The header sets the module
 * name, closes the screen on back, and opens the add screen for a result. The list is filled by
 * BbsTopicAdapter, which also supplies the pull-down listener. A tapped row opens the detail
 * screen with that topic as JSON, and the adapter loads again when the add screen returns 200.
 */
package com.galmetra.android.midh.bbs.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.bbs.ctrl.BbsTopicAdapter;
import com.galmetra.android.midh.model.Topic;
import com.galmetra.android.midh.model.TopicModule;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListView;

public class BbsTopicListActivity extends Activity {
	TopicModule topicModule;
	BbsTopicAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bbs_topic_list_activity);
		String topicJson = getIntent().getStringExtra("INTENT_KEY");
		// Must run before initHeadView and initListView, which both dereference topicModule.
		topicModule = JSON.parseObject(topicJson, TopicModule.class);
		initHeadView();
		initListView();
	}
	
	/**
	 * 初始化 头部
	 */
	private void initHeadView() {
		
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText(topicModule.getModuleName());//module名称
		
		Button backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		Button btn = (Button) findViewById(R.id.add_topic_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BbsTopicListActivity.this,BbsTopicAddActivity.class);
				intent.putExtra("INTENT_KEY", JSON.toJSONString(topicModule));
				// The request code is 200, but onActivityResult checks only resultCode.
				startActivityForResult(intent, 200);
			}
		});
		
	}
	
	/**
	 * 初始列表
	 */
	private void initListView(){
		
		final PullDownListView pullDownListView = (PullDownListView) this.findViewById(R.id.topic_list);
		
		adapter = new BbsTopicAdapter(pullDownListView, BbsTopicAdapter.GET_TOPIC_BY_MODULE,topicModule);
		adapter.setPageEnable(true);
		
		//获取屏幕高度
		Display display = this.getWindowManager().getDefaultDisplay();
		int screenHeight = display.getHeight();//手机高度
		//列表高度：
		int height = (int)(screenHeight - this.getResources().getDimension(R.dimen.qa_title_bottom_height));//列表高度
		// Hands the adapter layout params of full width and the height just computed.
		adapter.setCenterLp(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,height));
		
		pullDownListView.setAdapter(adapter);
		pullDownListView.setPullDownListViewListener(adapter.getPullDownListViewListener());
		pullDownListView.setPullLoadEnable(false);
		pullDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// getItemAtPosition takes the raw position, header views included, and a null item
				// opens nothing.
				Topic topic = (Topic) parent.getItemAtPosition(position);
				if(topic != null){
					position = position - pullDownListView.getHeaderViewsCount();
					
					Intent intent = new Intent(BbsTopicListActivity.this,BbsTopicDetailActivity.class);
					intent.putExtra("INTENT_KEY", JSON.toJSONString(topic));
					startActivity(intent);
				}
			}
		});
		// First load, done only after the adapter and its pull-down listener are attached to the
		// list.
		adapter.loading();
	}

	/** The add screen finishes with 200 once the topic is posted: the list then shows it. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(200 == resultCode) {
			adapter.loading();
		}
	}
}
