/*
 * Lists the user's own questions, answers or collections, with the title taken from the label
 * passed in MY_TYPE. The label is read first and then handed to a paged MyListAdapter, which
 * starts loading at once. When a question detail screen returns, the matching row's answer count
 * is updated. In the collection list the row is also removed if the question was uncollected, and
 * RESULT_OK is reported to this screen's caller.
 */
package com.galmetra.android.midh.qa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.model.Question;
import com.galmetra.android.midh.qa.constant.EnterDetail;
import com.galmetra.android.midh.qa.ctrl.MyListAdapter;
import com.galmetra.android.midh.qa.util.QaConstants;
import com.galmetra.android.midh.qa.util.Utils;
import com.galmetra.android.midh.qa.util.comp.QaBaseView;
import com.galmetra.android.midh.qa.util.comp.pdlv.PullDownListView;

public class MyListActivity extends Activity {
	MyListAdapter adapter;
	String type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_list);
		init();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		// initTitle must run before initMyList, because it sets the type that the adapter
		// receives.
		initTitle();
		initBackBtn();
		initMyList();
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitle() {
		TextView titleView = (TextView) findViewById(R.id.title);
		type = getIntent().getStringExtra("MY_TYPE");
		if (type != null) {
			titleView.setText(type);
		}
	}
	
	/**
	 * 初始化返回按钮
	 */
	private void initBackBtn() {
		Button backBtn = (Button) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 初始化我的问题/回答数据
	 */
	private void initMyList() {
		final PullDownListView myList = (PullDownListView) findViewById(R.id.myList);
		adapter = new MyListAdapter(myList);
		// 开启分页
		adapter.setPageEnable(true);
		adapter.setType(type);		
		// 设置可滚动的空间
		int height = (int) (QaBaseView.screenHeight - getResources().getDimension(R.dimen.qa_title_height));
		// Only the title dimension is subtracted from the static screen height here, unlike the
		// tab views, which subtract the title-and-bottom dimension.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		adapter.setCenterLp(lp);
		myList.setAdapter(adapter);
		// 下拉实现刷新的回调对象
		myList.setPullDownListViewListener(adapter.getPullDownListViewListener());
		myList.setPullLoadEnable(false);
		myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v,
					int position, final long id) {
				Question question = (Question) parent.getItemAtPosition(position);
				// Header rows are subtracted so the index matches the adapter's data; for example,
				// position 2 with one header gives index 1. EnterDetail.ME marks this list as the
				// entry point.
				int i = position - myList.getHeaderViewsCount();
				Utils.openDetailActivity(MyListActivity.this, i, question, EnterDetail.ME);
			}
		});
		// Unlike the tab views, this list starts its first load itself.
		adapter.loading();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == QaConstants.OPEN_QUESTION_DETAIL && resultCode == RESULT_OK) {
			if (data != null) {
				// Missing extras default to 0, so a result without QUESTION_POS updates the first
				// row.
				int questionPos = data.getIntExtra("QUESTION_POS", 0);
				int answerCount = data.getIntExtra("ANSWER_COUNT", 0);
				adapter.updateAnswerCount(questionPos, answerCount);
			}
			// This call also runs when data is null, because updateMyCollect checks for that
			// itself.
			updateMyCollect(data);
			// Tells the screen that opened this list that its data may have changed.
			setResult(RESULT_OK);
		}
	}
	
	/**
	 * 更新我的收藏列表
	 */
	private void updateMyCollect(Intent data) {
		if ("我的收藏".equals(type) && data != null) {
			// The default of true keeps the row when the extra is absent; only an explicit false
			// deletes it. For example, QUESTION_POS 3, ANSWER_COUNT 5 and CANCEL_COLLECT false set
			// row 3's count to 5 and then remove row 3.
			boolean isCollected = data.getBooleanExtra("CANCEL_COLLECT", true);
			if (!isCollected) {
				int questionPos = data.getIntExtra("QUESTION_POS", 0);
				adapter.deleteItem(questionPos);
			}
		}
	}
}
