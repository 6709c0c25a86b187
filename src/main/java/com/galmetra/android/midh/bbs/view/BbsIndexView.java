/*
 * Forum home screen. It puts four tab pages (featured, modules, my topics, my replies) into a
 * ViewPager and keeps the tab buttons, their icons and the header title in step with the selected
 * page. Tab clicks and page swipes both go through updateStatusByPos, which stores the index in
 * the static currentTab so a rebuilt instance reopens on the same tab. init() must run first
 * because it inflates the view that every lookup reads. A page whose adapter has not loaded is
 * loaded when it is selected, and refresh() reloads the current page.
 */
package com.galmetra.android.midh.bbs.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.bbs.ctrl.BbsIndexPagerAdapter;
import com.galmetra.android.midh.util.BaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 论坛首页
 *
 */
public class BbsIndexView extends BaseView implements View.OnClickListener {
	private Context context;
	/**
	 * The order of this list is the tab index used by currentTab, the click handler and
	 * updateStatusByPos. Index 0 is home, 1 is modules, 2 is my topics and 3 is my replies.
	 */
	public List<BbsBaseView> viewList;
	private ViewPager viewPager;
	// 记得屏幕停与在哪一个Tab页
	public static int currentTab = 0;
	BbsHomeView homeView; // 精品帖子
	BbsModuleView plateView; // 论坛版块
	BbsMyTopicView topicView; // 我发表的帖子
	BbsMyTopicAnswerView topicAnswerView; // 我回复的帖子
	
	private LinearLayout homeLayout;
	private LinearLayout plateLayout;
	private LinearLayout myTopicLayout;
	private LinearLayout myTopicAnswerLayout;
	private ImageView homeIcon;
	private ImageView plateIcon;
	private ImageView myTopicIcon;
	private ImageView myTopicAnswerIcon;
	/**
	 * These hold the currently highlighted tab and icon so the highlight can be undone when
	 * another tab is picked.
	 */
	private LinearLayout lastLayout;
	private ImageView lastIcon; 

	private TextView headTitleView;

	public BbsIndexView(Context context) {
		this.context = context;
	}

	public void init(){
		view = LayoutInflater.from(context).inflate(R.layout.bbs_index, null);
		// initData must run before initComponent because initViewPager builds its adapter from
		// viewList.
		initData();
		initComponent();
	}
	
	private void initData(){
		initTabItemView();
	}
	
	private void initComponent(){
		//初始化标题
		initAndUpdateHeadTitle("论坛精华帖");
		initTab();
		initViewPager();
		initMenuBtn();
		initAddTopicBtn();
	}
	
	private void initAndUpdateHeadTitle(String titleName){
		// The title view is looked up once and then reused by each later call from
		// updateStatusByPos.
		if(headTitleView==null){
			headTitleView = (TextView)view.findViewById(R.id.bbs_title);
		}
		headTitleView.setText(titleName);
	}
	//显示/隐藏左侧菜单
	private void initMenuBtn() {
		Button menuBtn = (Button)view.findViewById(R.id.menu_btn);
		menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// myMoveView is inherited and is not assigned in this class.
				myMoveView.showHideLeftMenu();
			}
		});
	}

	//发表帖子按钮
	private void initAddTopicBtn() {
		Button btn = (Button)view.findViewById(R.id.add_topic_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,BbsTopicAddActivity.class);
				context.startActivity(intent);
			}
		});
	}
	
	private void initTabItemView(){
		viewList = new ArrayList<BbsBaseView>();
		homeView = new BbsHomeView(context);
		plateView = new BbsModuleView(context);
		topicView = new BbsMyTopicView(context);
		topicAnswerView = new BbsMyTopicAnswerView(context);
		viewList.add(homeView);
		viewList.add(plateView);
		viewList.add(topicView);
		viewList.add(topicAnswerView);
	}
	
	private void initTab(){
		homeLayout = (LinearLayout)view.findViewById(R.id.home_layout);
		homeIcon = (ImageView)view.findViewById(R.id.home_icon);
		plateLayout = (LinearLayout)view.findViewById(R.id.plate_layout);
		plateIcon = (ImageView)view.findViewById(R.id.plate_icon);
		myTopicLayout = (LinearLayout)view.findViewById(R.id.my_topic_layout);
		myTopicIcon = (ImageView)view.findViewById(R.id.my_topic_icon);
		myTopicAnswerLayout = (LinearLayout)view.findViewById(R.id.my_topic_answer_layout);
		myTopicAnswerIcon = (ImageView)view.findViewById(R.id.my_topic_answer_icon);
		
		homeLayout.setOnClickListener(this);
		plateLayout.setOnClickListener(this);
		myTopicLayout.setOnClickListener(this);
		myTopicAnswerLayout.setOnClickListener(this);
	}
	
	private void initViewPager(){
		viewPager = (ViewPager) view.findViewById(R.id.bbs_view_pager);
		BbsIndexPagerAdapter basePagerAdapter = new BbsIndexPagerAdapter(viewList);
		viewPager.setAdapter(basePagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		// The explicit update below covers the case where setCurrentItem fires no onPageSelected,
		// for example when currentTab is 0 and the pager already shows page 0.
		viewPager.setCurrentItem(currentTab);
		updateStatusByPos(currentTab);
		// Only the visible tab loads here. The module and my-topic views already load in their own
		// constructors, while the home view loads through this line, refresh(), or onPageSelected
		// when it is first shown.
		viewList.get(currentTab).adapter.loading();
		viewList.get(currentTab).adapter.notifyDataSetChanged();
	}
	
	private void updateStatusByPos(int pos){
		currentTab = pos;
		// Any other pos only stores currentTab and leaves the title and the tab buttons unchanged.
		if(pos == 0){
			initAndUpdateHeadTitle("论坛精华帖");
			updateTabBtnStatus(homeLayout,homeIcon,R.drawable.bbs_topic_good_icon_pressed,R.drawable.bbs_topic_good_icon_normal);
		}else if(pos == 1){
			initAndUpdateHeadTitle("论坛版块");
			updateTabBtnStatus(plateLayout,plateIcon,R.drawable.bbs_module_icon_pressed,R.drawable.bbs_module_icon_normal);
		}else if(pos == 2){
			initAndUpdateHeadTitle("我发的帖子");
			updateTabBtnStatus(myTopicLayout,myTopicIcon,R.drawable.bbs_my_topic_icon_pressed,R.drawable.bbs_my_topic_icon_normal);
		}else if(pos == 3){
			initAndUpdateHeadTitle("我回复的帖子");
			updateTabBtnStatus(myTopicAnswerLayout,myTopicAnswerIcon,R.drawable.bbs_my_replay_icon_pressed,R.drawable.bbs_my_replay_icon_normal);
		}
	}
	
	private void updateTabBtnStatus(LinearLayout curBtn,ImageView icon,int iconResource,int lastIconResource){
		// Reselecting the tab that is already highlighted changes nothing.
		if(!curBtn.equals(lastLayout)){
			curBtn.setBackgroundResource(R.drawable.qa_tab_current_item_bg);
			
			/* 前一个设成非选中状态 */
			if(lastLayout!=null){
				lastLayout.setBackgroundResource(R.drawable.transparent);
			}
			lastLayout = curBtn;
			
			/* 设置选中的ICON */
			icon.setBackgroundResource(iconResource);
			// The icon's tag keeps its normal drawable id, so a later call can restore lastIcon
			// without knowing which tab it belonged to.
			icon.setTag(lastIconResource);
			if(lastIcon != null){
				/* 将上一个ICON恢复成未选中的图标 */
				lastIcon.setBackgroundResource((Integer)lastIcon.getTag());
			}
			lastIcon = icon;
		}
	}
	
	@Override
	public void onClick(View v) {
		// A click from a view with any other id keeps currentTab as it is and only reapplies it.
		if(v.getId()==R.id.home_layout){
			currentTab = 0;
		}else if(v.getId()==R.id.plate_layout){
			currentTab = 1;
		}else if(v.getId()==R.id.my_topic_layout){
			currentTab = 2;
		}else if(v.getId()==R.id.my_topic_answer_layout){
			currentTab = 3;
		}
		updateStatusByPos(currentTab);
		// When the page actually changes, setCurrentItem fires onPageSelected. That repeats the
		// status update and loads the page if its adapter has not loaded yet.
		viewPager.setCurrentItem(currentTab);
	}
	
	public class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int pos) {
			updateStatusByPos(pos);
			// 未加载加载数据
			if(!viewList.get(pos).adapter.hasLoad) {
				viewList.get(pos).adapter.loading();
			}
		}
	}

	public void refresh() {
		// Only the visible tab is reloaded; the other pages keep their current data.
		viewList.get(currentTab).adapter.loading();
		viewList.get(currentTab).adapter.notifyDataSetChanged();
	}
}
