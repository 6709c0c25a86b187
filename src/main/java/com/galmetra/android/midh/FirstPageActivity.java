/*
 * Hosts the app's main screen: a MyMoveView holding a left menu and one module page, chosen by the
 * static appIndex (1 home, 2 product data, 3 study data, 4 Q&A, 5 exams, 6 research, 7 forum, 8
 * settings). Other screens switch modules by setting appIndex and starting this activity again,
 * and onRestart rebuilds the chosen page. The home page's reminder counts are reread from the
 * "badge" preferences on resume and whenever the badge-update broadcast arrives. Results from Q&A
 * screens are fed back into the Q&A page's tab lists.
 */
package com.galmetra.android.midh;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSON;
import com.galmetra.android.midh.bbs.view.BbsIndexView;
import com.galmetra.android.midh.dao.AbstractDAO;
import com.galmetra.android.midh.dao.ExamDAO;
import com.galmetra.android.midh.dao.ProductDAO;
import com.galmetra.android.midh.dao.ResearchDAO;
import com.galmetra.android.midh.dao.impl.ExamDAOImpl;
import com.galmetra.android.midh.dao.impl.ProductDAOImpl;
import com.galmetra.android.midh.dao.impl.ResearchDAOImpl;
import com.galmetra.android.midh.investigatecentrum.InvestigateCentrumActivty;
import com.galmetra.android.midh.learndata.LearnDataActivity;
import com.galmetra.android.midh.log.LoginLogService;
import com.galmetra.android.midh.model.Badge;
import com.galmetra.android.midh.model.CategoryStatistics;
import com.galmetra.android.midh.model.Question;
import com.galmetra.android.midh.productdata.ProductDataActivity;
import com.galmetra.android.midh.qa.MeView;
import com.galmetra.android.midh.qa.QaActivity;
import com.galmetra.android.midh.qa.constant.ExtraStringKey;
import com.galmetra.android.midh.qa.util.QaConstants;
import com.galmetra.android.midh.seting.SetingActivity;
import com.galmetra.android.midh.testcentrum.TestCentrumActivity;
import com.galmetra.android.midh.util.BaseView;
import com.galmetra.android.midh.util.LeftMenuView;
import com.galmetra.android.midh.util.MyMoveView;
import com.galmetra.android.midh.util.Util;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.io.Serializable;

/**
 * @Title: FirstPageActivity.java 
 * @Package com.galmetra.android.midh 
 * @Description: 顶层Activity,包含主菜单部分
 */
@SuppressLint("NewApi")
public class FirstPageActivity extends BaseActivity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so it keeps its value across instances and can be set by other screens before they
	 * start this activity; values outside 1 to 8 leave openApp showing the home view without
	 * calling its init, and make refreshApp do nothing.
	 */
	public static int  appIndex = 1; //默认是显示首页
	private Context context;
	private MyMoveView moveView;
	private LeftMenuView leftMenuView;
	
	private AlertDialog quitDialog;
	
	/**
	 * In this class it is used only to read the current user when a new question is inserted.
	 */
	AbstractDAO abstractDAO;
	MsgReceiver badgeUpdateReceiver;
	public FirstPageView itemHome;
	public ProductDataActivity itemProduct;
	public LearnDataActivity itemLearn;
	public TestCentrumActivity itemExam;
	public QaActivity itemQa;
	public BbsIndexView itemBbs;
	public InvestigateCentrumActivty itemInvestigate;
	public SetingActivity itemSet;
	
	ProductDAO productDAO;
	ExamDAO examDAO;
	ResearchDAO researchDAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		abstractDAO = new AbstractDAO(this);
		productDAO = new ProductDAOImpl(this);
		examDAO = new ExamDAOImpl(this);
		researchDAO = new ResearchDAOImpl(this);
		badgeUpdateReceiver = new MsgReceiver();
		
		IntentFilter intentFilter = new IntentFilter();  
		intentFilter.addAction(MidhPushReceiver.ACTION_UPDATE_BADGE);
		// Registered here and unregistered in onDestroy, so the badge broadcast is received for
		// the activity's whole life, including while it is paused.
		registerReceiver(badgeUpdateReceiver, intentFilter);
		moveView = new MyMoveView(context);
		leftMenuView = new LeftMenuView(this, moveView);
		
		// Every module object is built first, but openApp calls init only on the one being shown.
		initApp();
		openApp();
				
		//以MyMoveView作为内容视图
		setContentView(moveView); 
		
		initQuitDialog();
		
		// Started here and stopped only by the quit dialog's confirm button.
		LoginLogService.startLoginLogService(this);
		AllActivitys.allActivityList.add(this);
	}
	
	/**
	 *初始化模块
	 */
	private void initApp() {
		itemHome = new FirstPageView(context);
		itemProduct = new ProductDataActivity(context);
		itemLearn = new LearnDataActivity(context);
		itemQa = new QaActivity(context);
		itemExam = new TestCentrumActivity(context);	
		itemBbs = new BbsIndexView(context);	
		itemInvestigate = new InvestigateCentrumActivty(context);
		itemSet = new SetingActivity(context);
		
	}
	
	/**
	 * 程序的入口，打开模块主界面
	 */
	private void openApp() {

		//介绍页 or 首页
		BaseView 	 viewApp = itemHome;
		// Only the selected page is initialised; for example, appIndex 5 inits only itemExam.
		if(appIndex==1){
			itemHome.init();
			viewApp = itemHome; 
		}else if(appIndex==2){   //产品资料
			itemProduct.init();	
			viewApp = itemProduct;
		}else if(appIndex==3){ //学习资料	
			itemLearn.init();			
			viewApp = itemLearn;
		}else if(appIndex==4){ //竞品Q＆Q
			itemQa.init();
			viewApp = itemQa;
		}else if(appIndex==5){ //考试测评
			itemExam.init();
			viewApp = itemExam;
		}else if(appIndex==6){ //科研调查
			itemInvestigate.init();
			viewApp = itemInvestigate;
		}else if(appIndex==7){ //交流论坛
			itemBbs.init();
			viewApp = itemBbs;
		}else if(appIndex==8){ //设置
			itemSet.init();
			viewApp = itemSet;
		}
		// The page gets the move view before it is installed; setCurrentTab then highlights the
		// same index in the left menu.
		viewApp.setMyMoveView(moveView);
		moveView.setMainView(viewApp,leftMenuView, 1);
		moveView.setMainView(viewApp,null, 1);
		moveView.getLeft_show_view().setCurrentTab(appIndex);			
	}
	
	/**
	 *刷新应用
	 */
	private void refreshApp() {

		//介绍页 or 首页
		BaseView viewApp;

		// Home is not rebuilt here; its counts are refreshed in onResume instead.
		if(appIndex==1){
			return;
		}else if(appIndex==2){   //产品资料
			// A fresh instance replaces the old one so the page loads its data again; the public
			// field is reassigned because onActivityResult reaches the page through these fields.
			itemProduct = new ProductDataActivity(context);
			itemProduct.setMyMoveView(moveView);	
			itemProduct.init();
			viewApp = itemProduct;
		}else if(appIndex==3){ //学习资料
			itemLearn = new LearnDataActivity(context);
			itemLearn.setMyMoveView(moveView);	
			itemLearn.init();
			viewApp = itemLearn;
		}else if(appIndex==4){ //竞品Q＆Q
			itemQa = new QaActivity(context);
			itemQa.setMyMoveView(moveView);	
			itemQa.init();
			viewApp = itemQa;
		}else if(appIndex==5){ //考试测评
			itemExam = new TestCentrumActivity(context);
			itemExam.setMyMoveView(moveView);	
			itemExam.init();
			viewApp = itemExam;
		}else if(appIndex==6){ //科研调查
			itemInvestigate = new InvestigateCentrumActivty(context);
			itemInvestigate.setMyMoveView(moveView);	
			itemInvestigate.init();
			viewApp = itemInvestigate;
		}else if(appIndex==7){ //交流论坛
			itemBbs = new BbsIndexView(context);
			itemBbs.setMyMoveView(moveView);	
			itemBbs.init();
			viewApp = itemBbs;
		}else if(appIndex==8){ //设置页面
			itemSet = new SetingActivity(context);
			itemSet.setMyMoveView(moveView);	
			itemSet.init();
			viewApp = itemSet;
		}else{  //未知模块不刷新
			// Unknown indexes leave the current view untouched.
			return;
		}
		
		moveView.setMainView(viewApp,leftMenuView, 1);
		moveView.setMainView(viewApp,null, 1);
		moveView.getLeft_show_view().setCurrentTab(appIndex);			
	}
	

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(badgeUpdateReceiver);
		AllActivitys.allActivityList.remove(this);
	}

	protected void onPause() {
		super.onPause();
		// Paired with XGPushManager.onActivityStarted in onResume.
		XGPushManager.onActivityStoped(this);
		
	}

	@Override
	protected void onStop() {
		// Stops the inherited imageLoader before the activity leaves the screen.
		imageLoader.stop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// The Q&A page is kept: its screens report back through onActivityResult, which updates its lists.
		if(appIndex != 4) refreshApp();
	}

	/**
	 * 回到首页时刷新提醒数字，点击推送消息后打开首页
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Badge numbers are shown only on the home page, so the other modules skip this.
		if(appIndex == 1){
		  refreshBadge();
		}
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		Log.d("TPush", "onResumeXGPushClickedResult:" + click);
		// A non-null result means the activity was opened from a tapped push message, so it starts
		// itself again on the home module.
		if (click != null) {
			Intent intent = new Intent();
			intent.setClass(this, FirstPageActivity.class);
			appIndex = 1;
			startActivity(intent);
		}
	}

	private void refreshBadge() {
		Log.d("onResume", "重新回到首页:");
		SharedPreferences sp = getSharedPreferences("badge", Context.MODE_PRIVATE);
		// Empty until BadgeIntentService has stored something, and in that case the counts are
		// left as they are.
		String jsonString = sp.getString("badge", "");
		if (!TextUtils.isEmpty(jsonString)){
			Badge badge = JSON.parseObject(jsonString, Badge.class);
			itemHome.setNumber(badge);
		}
	}

	/**
	 * 初始化退出dialog
	 */
	private void initQuitDialog() {
		quitDialog = new AlertDialog.Builder(this)
				.setTitle("是否确认退出？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Login logging is stopped before every registered activity is closed.
						LoginLogService.stopLoginLogService(context);
						Util.closeAllActivities();  //关闭所有
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						quitDialog.dismiss(); //关闭弹出框
					}
				}).create();
	}

	/**
	 * 监听回退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat events are ignored, so holding Back acts only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			//当显示其他模块时，回到首页
			if((appIndex != 1)&&(appIndex != 8)){
				// Any module except home and settings goes back to home by starting this activity
				// again with appIndex 1.
				appIndex = 1;
				Intent in = new Intent();
				in.setClass(this, FirstPageActivity.class);
				startActivity(in);
			}else {//首页, 且左侧菜单未打开则弹出菜单
				// On home or settings, when state is 0 the first Back opens the left menu and
				// consumes the key; in any other state the quit dialog is shown and false is
				// returned.
				if (moveView.getNowState() == 0) {
					moveView.moveToLeft(true); //弹出左侧菜单
					return true;
				}else{
					quitDialog.show();
				}
			}
		}
		return false;
	}
	
	/**
	 * 处理其他页面主动返回后的回执，刷新列表
	 * 用于刷新全部列表和“我的”列表页面
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A question created from the Q&A page comes back as JSON and is put at the head of the
		// first tab.
		if (requestCode == QaConstants.OPEN_NEW_QUESTION && resultCode == RESULT_OK && data != null) {
			String questionStr = data.getStringExtra(ExtraStringKey.QUESTION);
			addQuestion(questionStr);
		}
		
		// A category filter result carries either TYPE or a CategoryStatistics JSON string, and
		// updateQuestionList handles both.
		if(requestCode == QaConstants.OPEN_CATEGORY && resultCode == RESULT_OK && data != null){
			String categoryStr = data.getStringExtra("CATEGORYSTATISTICS");
			String type = data.getStringExtra("TYPE");
			updateQuestionList(type, categoryStr);
		}
		
		

		//更新问答列表，我的列表在第三个tab
		if(requestCode == QaConstants.OPEN_QUESTION_DETAIL && resultCode == RESULT_OK){
			// Tab 2 is the user's own list and is reloaded in full; other tabs patch one row from
			// QUESTION_POS and ANSWER_COUNT, which default to 0 when missing.
			int pos = itemQa.tab.getCurrentItem();
			//如果当前的tab页是我的，则 重新加载我的列表（删除问题之后，更新数量和列表）	
			if(pos == 2){ 
				((MeView)itemQa.viewList.get(2)).updateMyQuestionStatistics();
			}else{  //如果是其它tab，则更新列表中的数据 ,用data中的数据，分别是答案数量和（问题所在列表中的）ITEM_POS
				if(data != null){
					int questionPos = data.getIntExtra("QUESTION_POS", 0);
					int answerCount = data.getIntExtra("ANSWER_COUNT", 0);
					itemQa.viewList.get(pos).adapter.updateAnswerCount(questionPos, answerCount);
				}
			}
		}
	}
	
	private void addQuestion(String questionStr) {
		// A null string or a parse to null is ignored; the current user is set as creator, and tab
		// 0 is selected so the new item is visible.
		if(questionStr!=null){
			Question question = JSON.parseObject(questionStr, Question.class);
			if(question != null){
				if(itemQa != null){
					question.setCreateUser(abstractDAO.getUser());
					itemQa.viewList.get(0).adapter.addItemInHead(question);
					itemQa.tab.setCurrentItem(0);
				}
			}
		}
	}
	
	private void updateQuestionList(String type, String categoryStr){
		// TYPE wins when both are present, leaving category null; in the category case the
		// condition passed to the adapters carries only the category name, since type is null
		// there.
		if(type != null || categoryStr != null){
			String category = null;
			if(type != null){
				itemQa.setFilterType(type);
				if("PRODUCT".equals(type)){
					itemQa.category.setText(getResources().getString(R.string.product_data));
				}else{
					itemQa.category.setText(getResources().getString(R.string.study_data));
				}
			}else if(categoryStr != null){
				CategoryStatistics categoryStatistics = JSON.parseObject(categoryStr, CategoryStatistics.class);
				category = categoryStatistics.getCategoryName();
				itemQa.setFilterType(categoryStatistics.getType());
				if(category != null){
					if("PRODUCT".equals(categoryStatistics.getType())){
						itemQa.category.setText(getResources().getString(R.string.type_product,category));
					}else if("STUDY".equals(categoryStatistics.getType())){
						itemQa.category.setText(getResources().getString(R.string.type_study,category));
					}
				}
			}
			itemQa.setCategoryName(category);
			int pos = itemQa.tab.getCurrentItem();
			// Tab 2 keeps its list unchanged; both list tabs get the new condition, the hidden one
			// is marked as not loaded and only the visible one loads now; for example, on tab 0,
			// tab 1 gets setHasLoad(false).
			if(pos != 2){
				Question condition = new Question();
				condition.setType(type);
				condition.setCategoryName(category);
				itemQa.viewList.get(0).adapter.setCondition(condition);
				itemQa.viewList.get(1).adapter.setCondition(condition);
				if(pos == 0){
					itemQa.viewList.get(1).adapter.setHasLoad(false);
				}else if(pos == 1){
					itemQa.viewList.get(0).adapter.setHasLoad(false);
				}
				itemQa.viewList.get(pos).adapter.loading();
			}
		}
	}
	
	/**
	 * An inner class so it can call refreshBadge on this activity; BadgeIntentService sends its
	 * action after each badge fetch.
	 */
	public class MsgReceiver extends BroadcastReceiver {

	        @Override
	        public void onReceive(Context context, Intent intent) {
	            Log.i("Broadcast","=======接受到消息，开始更新提醒数字====");
	            refreshBadge();
	        }

	}
	

}
