/*
 * Builds the Q&A home screen as a BaseView inside a host Activity: a three-page ViewPager (newest,
 * hot, me) with matching tab buttons, a category label, a search box and an ask-question button.
 * init() must be called first. It inflates the layout, reads the category filter from the host
 * Activity's intent, builds the three pages with that filter and then wires the controls. Tab
 * clicks and page swipes both update the buttons through updateTabBtnStatus, and the static
 * currentTab records the selected page for refresh and for later instances. The me page is
 * recognised by its null adapter.
 */
package com.galmetra.android.midh.qa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.model.Question;
import com.galmetra.android.midh.qa.constant.QaCategoryType;
import com.galmetra.android.midh.qa.ctrl.TabPagerAdapter;
import com.galmetra.android.midh.qa.util.QaConstants;
import com.galmetra.android.midh.qa.util.comp.EditTextWithClear;
import com.galmetra.android.midh.qa.util.comp.QaBaseView;
import com.galmetra.android.midh.util.BaseView;

import java.util.ArrayList;
import java.util.List;

public class QaActivity extends BaseView implements View.OnClickListener{
	private Context context;
	public List<QaBaseView> viewList;

	private ImageView newestIcon;
	private ImageView meIcon;
	private ImageView hottestIcon;
	private LinearLayout newestLayout;
	private LinearLayout hottestLayout;
	private LinearLayout meLayout;
	private LinearLayout lastLayout;
	private ImageView lastIcon;

	/**
	 * The field is static, so it is shared by all instances and keeps the last selected page;
	 * initTabPager opens on it.
	 */
	public static  int currentTab = 0;
	private Button menuBtn;
	public ViewPager tab;
	public TextView category;
	String categoryType;
	RelativeLayout searchLayout;
	InputMethodManager imm;
	String categoryName;
	/** The type chosen in the filter, or the chosen category's; a new question is asked under it. */
	String filterType;

	public QaActivity(Context context) {
		this.context = context;
	}

	/**
	 * 初始化
	 */
	public void init() {
		// view is the inherited field that the later steps search. initDatas must run before
		// initComponent, because the pages and the category label depend on the intent values it
		// reads.
		view = LayoutInflater.from(context).inflate(R.layout.qa_index, null);
		initDatas();
		initComponent();
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		searchLayout = (RelativeLayout) view.findViewById(R.id.searchLayout);
		Intent intent = ((Activity) context).getIntent();
		categoryType = intent.getStringExtra("TYPE");
		categoryName = intent.getStringExtra("CATEGORYNAME");
		// This call comes last so that categoryType and categoryName are already read when the
		// page filters are set.
		initTabItemView();
	}

	/**
	 * 初始化组件
	 */
	private void initComponent() {
		initCategory();
		initMenuBtn();
		initQuiz();
		initSearchView();
		initTab();
		initTabPager();
	}

	/***
	 * 初始化要切换 的界面组件
	 */
	private void initTabItemView() {
		viewList = new ArrayList<QaBaseView>();
		NeweestView newest = new NeweestView(context);
		HottestView hottest = new HottestView(context);
		MeView me = new MeView(context);

		// A category name takes precedence over a type: when both are present, only the name
		// becomes the filter. The me page gets no condition.
		if (categoryName != null){
			Question question = new Question();
			question.setCategoryName(categoryName);
			newest.adapter.setCondition(question);
			hottest.adapter.setCondition(question);
		}else if (categoryType != null){
			Question question = new Question();
			question.setType(categoryType);
			newest.adapter.setCondition(question);
			hottest.adapter.setCondition(question);
		}
		// The insertion order fixes page positions 0, 1 and 2, which currentTab and the tab
		// handlers rely on.
		viewList.add(newest);
		viewList.add(hottest);
		viewList.add(me);
	}

	/**
	 * 初始化类别
	 */
	private void initCategory() {
		category = (TextView) view.findViewById(R.id.category);
		// A missing type falls back to ALL, so the category click always sends a type.
		if (categoryType == null) {
			categoryType = QaCategoryType.ALL.toString();
		}
		if (QaCategoryType.ALL.toString().equals(categoryType)) {
			category.setText(context.getResources().getString(R.string.qa_all_text));
		} else if ("PRODUCT".equals(categoryType)) {
			category.setText(context.getResources().getString(R.string.type_product,categoryName) );
		} else if ("STUDY".equals(categoryType)) {
			category.setText(context.getResources().getString(R.string.type_study,categoryName) );
		}

		category.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, QaCategoryActivity.class);
				intent.putExtra("TYPE",categoryType);
				intent.putExtra("CATEGORYNAME",categoryName);
				((Activity) context).startActivityForResult(intent, QaConstants.OPEN_CATEGORY);
			}
		});
	}

	/**
	 * 初始化发问按钮
	 */
	private void initQuiz() {
		TextView quizBtn = (TextView) view.findViewById(R.id.quiz);
		quizBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, QaNewQuestionActivity.class);
				// A type set through setFilterType takes precedence over the category type.
				intent.putExtra("TYPE",filterType != null ? filterType : categoryType);
				intent.putExtra("CATEGORYNAME",categoryName);
				((Activity) context).startActivityForResult(intent, QaConstants.OPEN_NEW_QUESTION);
			}	
		});
	}

	/**
	 * 初始化菜单按钮
	 */
	private void initMenuBtn() {
		menuBtn = (Button) view.findViewById(R.id.menu_btn);
		menuBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myMoveView.showHideLeftMenu();
			}
		});
	}

	/**
	 * 初始化搜索栏
	 */
	private void initSearchView() {
		final EditTextWithClear keywordsView = (EditTextWithClear) view.findViewById(R.id.keywords);
		keywordsView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed; other actions return false so the editor's
				// default handling runs. Blank input such as "   " is consumed but opens nothing.
				boolean openGo = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keywords = keywordsView.getText().toString();
					if (keywords != null && !keywords.trim().equals("")) {
						openSearchActivity(keywords);
						// Toggles the soft keyboard after the search screen is opened.
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
					}
					openGo = true;
				}
				return openGo;
			}
		});
	}

	/**
	 * 打开搜索界面进行搜索
	 * 
	 * @param keywords 关键字
	 */
	private void openSearchActivity(String keywords) {
		Intent intent = new Intent(context, QaSearchActivity.class);
		intent.putExtra("SEARCH_KEYWORDS", keywords);
		context.startActivity(intent);
	}

	/**
	 * 初始化切换按钮
	 */
	private void initTab() {
		newestLayout = (LinearLayout) view.findViewById(R.id.newestLayout);
		hottestLayout = (LinearLayout) view.findViewById(R.id.hottestLayout);
		meLayout = (LinearLayout) view.findViewById(R.id.meLayout);
		newestIcon = (ImageView) view.findViewById(R.id.newestIcon);
		hottestIcon = (ImageView) view.findViewById(R.id.hottestIcon);
		meIcon = (ImageView) view.findViewById(R.id.meIcon);
		newestLayout.setOnClickListener(this);
		hottestLayout.setOnClickListener(this);
		meLayout.setOnClickListener(this);
	}

	/**
	 * 更新切换按钮状态
	 */
	private void updateTabBtnStatus(LinearLayout layout, ImageView icon, int checkedDrawableId,
			int normalDrawableId) {
		// Choosing the already current tab does nothing. Otherwise the new tab gets the highlight
		// background, the old one turns transparent, and the old icon is reset from its tag, where
		// each icon stores its normal drawable when checked. For example, moving from newest to
		// hot restores the newest icon to qa_newest_icon.
		if (!layout.equals(lastLayout)) {
			layout.setBackgroundResource(R.drawable.qa_tab_current_item_bg);
			if (lastLayout != null) {
				lastLayout.setBackgroundResource(R.drawable.transparent);
			}
			lastLayout = layout;
			// 更改图标状态
			icon.setBackgroundResource(checkedDrawableId);
			icon.setTag(normalDrawableId);
			if (lastIcon != null) {
				// Each icon has its tag set just before it becomes lastIcon, so this cast finds a
				// stored drawable id.
				lastIcon.setBackgroundResource((Integer)lastIcon.getTag());
			}
			lastIcon = icon;
		}
	}

	/**
	 * 根据位置更新标签按钮状态
	 * 
	 * @param pos
	 */
	private void updateTabBtnStatusByPos(int pos) {
		// Positions outside 0 to 2 only record currentTab.
		currentTab = pos; 
		if (pos == 0) {
			updateTabBtnStatus(newestLayout, newestIcon, R.drawable.qa_newest_checked_icon,
				R.drawable.qa_newest_icon);
		} else if (pos == 1) {
			updateTabBtnStatus(hottestLayout, hottestIcon, R.drawable.qa_hottest_checked_icon,
				R.drawable.qa_hottest_icon);
		}
		if (pos == 2) {
			updateTabBtnStatus(meLayout, meIcon, R.drawable.qa_me_checked_icon,
				R.drawable.qa_me_icon);
		}			
	}
	
	/**
	 * 初始化要切换的界面
	 */
	private void initTabPager() {
		tab = (ViewPager) view.findViewById(R.id.tab);
		TabPagerAdapter tabAdapter = new TabPagerAdapter(viewList);
		tab.setAdapter(tabAdapter);
		tab.setOnPageChangeListener(new TabPagerChangeListener());
		// Opens the remembered tab and syncs the buttons to it. List tabs start loading here, but
		// the me page is skipped.
		tab.setCurrentItem(QaActivity.currentTab);
		updateTabBtnStatusByPos(currentTab);
		if(currentTab != 2) {
			viewList.get(currentTab).adapter.loading();			
		}
	}


	/**
	 * The name is only stored: the category label and the page filters set during init are not
	 * rebuilt, but the next quiz or category click sends the new name.
	 */
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setFilterType(String filterType) {
		this.filterType = filterType;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.newestLayout) {
			updateTabBtnStatus(newestLayout, newestIcon, R.drawable.qa_newest_checked_icon,
					R.drawable.qa_newest_icon);
			currentTab = 0;
		} else if (id == R.id.hottestLayout) {
			updateTabBtnStatus(hottestLayout, hottestIcon, R.drawable.qa_hottest_checked_icon,
					R.drawable.qa_hottest_icon);
			currentTab = 1;
		}

		if (id == R.id.meLayout) {
			updateTabBtnStatus(meLayout, meIcon, R.drawable.qa_me_checked_icon,
					R.drawable.qa_me_icon);
			currentTab = 2;
		}
		// When the page changes, the pager calls onPageSelected. Its repeated button update finds
		// the layout already current and does nothing, and it then handles loading and visibility.
		tab.setCurrentItem(currentTab);
	}

	/**
	 * 刷新当前标签页数据
	 */
	public void refresh() {
		// The me tab has no list: its counts are loaded again.
		if(viewList.get(currentTab).adapter == null) {
			((MeView) viewList.get(currentTab)).updateMyQuestionStatistics();
			return;
		}
		// For list tabs, loading() starts the fetch again and notifyDataSetChanged redraws the
		// rows at once.
		viewList.get(currentTab).adapter.loading();
		viewList.get(currentTab).adapter.notifyDataSetChanged();
	}

	/**
	 * 界面切换事件监听器
	 */
	public class TabPagerChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int pos) {
			updateTabBtnStatusByPos(pos);
			// A list page loads only on its first selection, tracked by hasLoad, and shows the
			// category and search bar. The me page reloads its counts on every selection and hides
			// both.
			if(viewList.get(pos).adapter != null) {
				// 未加载加载数据
				if(!viewList.get(pos).adapter.hasLoad) {
					viewList.get(pos).adapter.loading();
				}
				category.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
			}else {
				((MeView) viewList.get(pos)).updateMyQuestionStatistics();
				searchLayout.setVisibility(View.GONE);
				category.setVisibility(View.GONE);
			}
		}
	}
}
