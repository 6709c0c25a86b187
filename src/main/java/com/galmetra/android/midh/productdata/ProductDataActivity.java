/*
 * Shows the product courses as a filterable grid and routes each tap to download management, an
 * after-course test, answer review or the product detail screen. init() builds the views, wires
 * the listeners, then starts two background threads: one syncs products with CourseService and the
 * local DAO, the other syncs the user's exam records. Background work reports through the Handler,
 * which requeries the DAO with the shared Course filter on the main thread, hides the loading view
 * and reveals the pull-to-refresh list. Filter and sort popups, the date picker and
 * pull-to-refresh all rebuild productList and then call update() to redraw the grid.
 */
package com.galmetra.android.midh.productdata;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.adapter.MyGridViewAdapter;
import com.galmetra.android.midh.adapter.MyListViewAdapter;
import com.galmetra.android.midh.api.CourseService;
import com.galmetra.android.midh.api.ExamService;
import com.galmetra.android.midh.coursetest.CouseTestActivity;
import com.galmetra.android.midh.dao.DownloadStatus;
import com.galmetra.android.midh.dao.ExamDAO;
import com.galmetra.android.midh.dao.OrderBy;
import com.galmetra.android.midh.dao.ProductDAO;
import com.galmetra.android.midh.dao.impl.ExamDAOImpl;
import com.galmetra.android.midh.dao.impl.ProductDAOImpl;
import com.galmetra.android.midh.learndata.DownLoadManageActivity;
import com.galmetra.android.midh.model.Course;
import com.galmetra.android.midh.model.SyncResult;
import com.galmetra.android.midh.model.UserExam;
import com.galmetra.android.midh.testcentrum.TestLookAnserActivity;
import com.galmetra.android.midh.util.BaseView;
import com.galmetra.android.midh.util.JudgeDate;
import com.galmetra.android.midh.util.NetWorkInfo;
import com.galmetra.android.midh.util.WheelMain;
import com.galmetra.android.midh.widget.MyGridView;
import com.galmetra.android.midh.widget.PullToRefreshView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

//产品资料
public class ProductDataActivity extends BaseView implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	//下拉刷新控件
	private PullToRefreshView mPullToRefreshView;
	//菜单 点击按钮
	private Button leftButton;
	//搜索 点击按钮
	private Button searchButton;
	//网格视图
	private MyGridView myGridView;
	//上下文
	private Context context;
	//初始化课程更新结果
	private SyncResult<Course> syncResult;
	/**
	 * Courses currently shown in the grid; replaced wholesale by every filter, sort and sync path,
	 * some of them on background threads.
	 */
	private List<Course> productList;
	/**
	 * Image options shared with every grid adapter made in update(); the cover drawable stands in
	 * while a cover loads or when its URI is empty.
	 */
	private DisplayImageOptions options;
	private MyGridViewAdapter adapter;
	//课程主表
	private ProductDAO productDAO;
	/**
	 * Shown in place of the grid when the current query returns no courses.
	 */
	private TextView promptTextView;
	private ExamDAO examDao;
	private ProgressBar progressBar;
	/**
	 * Filter popup and sort popup; both toggle on their anchor view and are dismissed after a
	 * choice is applied.
	 */
	private PopupWindow pop, popSort;
	private MyListViewAdapter listViewAdapter;
	private TextView allTextView, seriesTextView, seriespTextView,serieskTextView,autoYearsTextView,
			allYearsTextView,allDownTextView,havaDownTextView,noDownTextView,
			moreTextView;
	private LinearLayout moreLayout, firstLayout,sencondLayout,thirdLayout,fourLayout,popupwindow;
	/**
	 * Raw series values from the DAO, possibly with repeats; getList() turns them into seriesList.
	 */
	private List<String> productSeriesList;
	/**
	 * Distinct series in first-seen order. Index 0 to 2 back the three series buttons and every
	 * index backs a row of the "more" list, so both click handlers read names by position from
	 * here.
	 */
	private List<String> seriesList;
	private ListView listView;
	private View filtratView, downView, popView, sortView, popup_sort,timepickerview,hotTextView,newTextView,loadingView;
	/**
	 * Set from the tapped course in gridItemClick and read later by the three dialogs and
	 * toItent(), so a dialog always acts on the last course tapped.
	 */
	private String fileName,name,courseId;
	/**
	 * Filter criteria kept across clicks: series, download status and publish year/month each stay
	 * set until their own "all" option clears them, so picking series then "downloaded" applies
	 * both.
	 */
	private Course course;
	private TextView loadingTextView;
	NetWorkInfo netWorkInfo;
	WheelMain wheelMain;
	Calendar calendar;
	/**
	 * Used only to parse a date string in showTimeDialog().
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The context inflates layouts, builds dialogs, starts activities and is cast to Activity in
	 * showTimeDialog(), so it has to be an Activity.
	 */
	public ProductDataActivity(Context mContext) {
		super();
		this.context = mContext;
	}
	/**
	 * Order matters: initView() creates the views and popups that registerListeners() attaches to,
	 * and initGridView() starts threads whose results reach those views through the handler.
	 */
	public void init() {
		Log.d(getClass().getName(), "shk-0、初始化应用：" + new Date().getTime());
		initView();
		registerListeners();
		initGridView();
	}

	private void initView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.productdataactivitylayout, null);
		leftButton = (Button) view.findViewById(R.id.item02_leftButton);
		downView = view.findViewById(R.id.download);
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		searchButton = (Button) view.findViewById(R.id.learningdata_serchid);
		promptTextView = (TextView) view.findViewById(R.id.prompt);
			productDAO = new ProductDAOImpl(context);
		// Memory and disk caching let the grid reuse covers when update() builds a new adapter.
		options = new DisplayImageOptions.Builder()


		.showStubImage(R.drawable.produc_cover)
				.showImageForEmptyUri(R.drawable.produc_cover).cacheInMemory()
				.cacheOnDisc().build();

		myGridView = (MyGridView) view.findViewById(R.id.gridview);
		examDao =  new ExamDAOImpl(context);
		netWorkInfo = new NetWorkInfo(context);
		course = new Course();
		calendar = Calendar.getInstance();
		//筛选 点击按钮
		filtratView  = view.findViewById(R.id.productdata_filterid);
		//排序点击按钮
		sortView = view.findViewById(R.id.prduct_sortid);
		//筛选 点击按钮 布局控件
		popView = LayoutInflater.from(context).inflate(
				R.layout.popupwindow_item, null);
		//排序 布局控件
		popup_sort = LayoutInflater.from(context).inflate(
				R.layout.learningdata_mydata_pupupsort, null);
		//筛选 弹出popup 控件参数
		pop = new PopupWindow(popView, RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Giving the popup a background together with outside-touchable and focusable makes a
		// touch outside dismiss it and lets it take key events.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		//排序 弹出pouput popup 控件参数
		popSort = new PopupWindow(popup_sort, RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		popSort.setBackgroundDrawable(new BitmapDrawable());
		popSort.setOutsideTouchable(true);
		popSort.setFocusable(true);
		
		
		// Every filter control lives inside the popup layout, not the main layout, so it is looked
		// up on popView.
		allTextView = (TextView) popView.findViewById(R.id.all);
		seriespTextView = (TextView) popView.findViewById(R.id.series_p);
		seriesTextView = (TextView) popView.findViewById(R.id.series_s);
		serieskTextView = (TextView) popView.findViewById(R.id.series_k);
		listView = (ListView) popView.findViewById(R.id.listview);
		moreLayout = (LinearLayout) popView.findViewById(R.id.more);
		firstLayout = (LinearLayout) popView.findViewById(R.id.first);
		sencondLayout = (LinearLayout) popView.findViewById(R.id.sencod);
		thirdLayout = (LinearLayout) popView.findViewById(R.id.third);
		fourLayout = (LinearLayout) popView.findViewById(R.id.four);
		moreTextView = (TextView) popView.findViewById(R.id.more_textView);
		
		popupwindow = (LinearLayout) popView.findViewById(R.id.popupwindow);
		
		allYearsTextView =  (TextView) popView.findViewById(R.id.all_years);
		autoYearsTextView =  (TextView) popView.findViewById(R.id.auto_years);
		
		allDownTextView = (TextView) popView.findViewById(R.id.all_down);
		havaDownTextView = (TextView) popView.findViewById(R.id.hava_down);
		noDownTextView =  (TextView) popView.findViewById(R.id.not_down);
		
		newTextView = popup_sort.findViewById(R.id.learningdata_sort_popu_newsid);
		hotTextView = popup_sort.findViewById(R.id.learningdata_selct_popu_hotid);
		
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		
		loadingView = view.findViewById(R.id.loading_layout);
		// Stays visible until the handler gets its first message from a sync thread.
		loadingView.setVisibility(View.VISIBLE);
		
	}


	/**
	 * The filter text views share one click handler that tells them apart by view id; the
	 * custom-year entry alone opens the date dialog.
	 */
	private void registerListeners() {
	  
		
		allTextView.setOnClickListener(textOnclick);
		seriesTextView.setOnClickListener(textOnclick);
		seriespTextView.setOnClickListener(textOnclick);
		serieskTextView.setOnClickListener(textOnclick);
		
		moreTextView.setOnClickListener(moreOnclik);
		listView.setOnItemClickListener(seriesListener);
		allYearsTextView.setOnClickListener(textOnclick);
		autoYearsTextView.setOnClickListener(dialogOnlick);
		allDownTextView.setOnClickListener(textOnclick);
		havaDownTextView.setOnClickListener(textOnclick);
		noDownTextView.setOnClickListener(textOnclick);
		newTextView.setOnClickListener(sortOnclick);
		hotTextView.setOnClickListener(sortOnclick);
		searchButton.setOnClickListener(mOnClickListener);
		myGridView.setOnItemClickListener(gridItemClick);
		downView.setOnClickListener(downloadOnClick);
		// Kept hidden until the handler processes a message, so the grid never appears before the
		// first sync attempt has finished or failed.
		mPullToRefreshView.setVisibility(View.GONE);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myMoveView.showHideLeftMenu();
			}
		});
		
		filtratView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				}else {
					// Resets the popup to its collapsed form (full width, "more" label shown,
					// series list hidden) each time it opens, undoing an earlier expansion by
					// moreOnclik.
					popupwindow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
					moreTextView.setVisibility(View.VISIBLE);
					moreLayout.setVisibility(View.GONE);
					pop.showAsDropDown(v);
				}
			}
		});
		sortView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popSort.isShowing()) {
					popSort.dismiss();
				}else{
					popSort.showAsDropDown(v);
				}
				
			}
		});
	}
	
	/**
	 * Offered when study is at 100% and no test has been taken; the test screen is started with
	 * tag 2, while the retake dialog uses tag 3.
	 */
	private void dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("该资料您已学习完成，请选择是否进行课后测试？");
		builder.setTitle("提示");
		builder.setPositiveButton("课后测试",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
                           Intent intent=new Intent();
                           intent.putExtra("tag", 2);
                           intent.putExtra("coursesid", courseId);
                           intent.putExtra("title", name);
                           intent.setClass(context,CouseTestActivity.class);
                           context.startActivity(intent);
					}
				});
		builder.setNegativeButton("浏览产品资料",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
               toItent();
			}
		});

	    builder.create().show();
	}
	//补考 dialog
	private void dialogbukao(){
		// Offered after a first submission that examPassed() reports as failed; choosing retake
		// starts the test screen with tag 3.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("很抱歉，该资料您未通过测试，请选择是否参加补考？");
		builder.setTitle("提示");
		builder.setPositiveButton("参加补考",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
                           Intent intent=new Intent();
                           intent.putExtra("tag", 3);
                           intent.putExtra("coursesid", courseId);
                           intent.putExtra("title", name);
                           intent.setClass(context,CouseTestActivity.class);
                           context.startActivity(intent);
					}
				});
		builder.setNegativeButton("浏览产品资料",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
               toItent();
			}
		});
	    builder.create().show();
	}
	
	/**
	 * Offered after a passed first submission or a second submission.
	 */
	private void dialogchakan(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("该资料您已完成测试，请选择是否查看答卷？");
		builder.setTitle("提示");
		builder.setPositiveButton("查看答卷",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
                           Intent intent=new Intent();
                           intent.putExtra("title", name);
                           // The course id doubles as the exam id for the answer view.
                           intent.putExtra("examid", courseId);
                           intent.setClass(context,TestLookAnserActivity.class);
                           context.startActivity(intent);
					}
				});
		builder.setNegativeButton("浏览产品资料",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
              toItent();
			}
		});
	    builder.create().show();
	}
	
	//跳转页面
	private void  toItent(){
		// Hands the stored file name, title and course id of the last tapped course to the detail
		// screen.
		Intent intent = new Intent();
		intent.putExtra("fileName", fileName);
		intent.putExtra("name", name);
		intent.putExtra("courseId", courseId);
		intent.setClass(context, ProductDetailActivity.class);
		context.startActivity(intent);
		
	}

	public void update() {
		// productList must be set before this is called. A new grid adapter is made on each call; an
		// empty list shows the prompt text instead of the grid.
		if (productList.size()>0) {
			promptTextView.setVisibility(View.GONE);
			myGridView.setVisibility(View.VISIBLE);
			adapter = new MyGridViewAdapter(context, productList,options,imageLoader);
			myGridView.setAdapter(adapter);
			adapter.setListData(productList);
			adapter.notifyDataSetChanged();
		}else {
			promptTextView.setVisibility(View.VISIBLE);
			myGridView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Posts message 2, so the handler requeries with the current filter and redraws on the
	 * handler's thread; callable from any thread.
	 */
	public void refresh(){
		handler.sendMessage(handler.obtainMessage(2));
	}

	// 刷新加载listview
		private void refreshListView() {
			// Rebuilds the "more" list from seriesList so its row positions match the indexes
			// seriesListener reads.
			listViewAdapter = new MyListViewAdapter(context, seriesList);
			listView.setAdapter(listViewAdapter);
			adapter.notifyDataSetChanged();
		}

	/**
	 * Created with no looper argument, so it runs on the looper of the thread that builds this
	 * view. Messages 1 (sync failed) and 2 (sync done) both requery the local DAO with the current
	 * filter, so the grid shows stored data even when the network call fails. Every message,
	 * including 3 and 4, then hides the loading view and shows the pull-to-refresh list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 如果同步异常
				productList = productDAO.searchProduct(course, null);
				productSeriesList = productDAO.queryAllProductSeries();
				getList(productSeriesList);
				update();
				break;
			case 2:
				// 如果更新完成
				productList =  productDAO.searchProduct(course, null);
				productSeriesList = productDAO.queryAllProductSeries();
				getList(productSeriesList);
				update();
				break;
			}
			super.handleMessage(msg);
			loadingView.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
		};
	};

		// 下拉刷新
		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// After a 1 s delay the header is marked complete with a timestamp and only then is
			// the sync task started, so the header closes before new data arrives.
			mPullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullToRefreshView.onHeaderRefreshComplete("更新时间:" + new Date().toLocaleString());
					new HeadAsycTask().execute();
				}
			}, 1000);
		}

		// 加载底部数据
		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			// No paging: the footer just closes after 100 ms without loading anything.
			mPullToRefreshView.postDelayed(new Runnable() {
		
				@Override
				public void run() {
					mPullToRefreshView.onFooterRefreshComplete();
				}
			}, 100);
		}
		//下拉刷新 异步刷新数据   进行 考试初始化 和 产品初始化 两个work
		private final class HeadAsycTask extends
				AsyncTask<Integer, Integer, SyncResult<Course>> {
			/**
			 * Downloads user exam records only while the "hasLoadUserExam" preference is false,
			 * then sets it, so a pull refresh fetches them once until preferences are cleared. Any
			 * exception is logged and leaves the result null, which onPostExecute treats as
			 * failure.
			 */
			@Override
			protected SyncResult<Course> doInBackground(Integer... params) {

				SyncResult<Course> result = null;
				try {
					//判断时候加载过 用户考试信息  true 为已加载过， false 没有加载 
					SharedPreferences sharePreference = PreferenceManager
							.getDefaultSharedPreferences(context);
					boolean hasLoadUserExam = sharePreference.getBoolean(
							"hasLoadUserExam", false);
					if (!hasLoadUserExam) {
						ExamService examService = ServiceFactory
								.getService(ExamService.class);
						List<UserExam> userExams = examService.loadUserExam();
						examDao.syncUserExam(userExams);
						//  修改标示修改为 true
						SharedPreferences.Editor editor = sharePreference.edit();
						editor.putBoolean("hasLoadUserExam", true);
						editor.commit();
					}
					//更新 更新产品表
					 CourseService courseService = ServiceFactory
					 .getService(CourseService.class);
					// Sends all stored products, not the filtered list, so the sync covers every
					// course.
					result =  courseService.syncProductCourse( productDAO.queryAllProduct());
				} catch (Exception e) {
					Log.e("HeadAsycTask", "refresh failed", e);
				}
				return result;
			}
			@Override
			protected void onPostExecute(SyncResult<Course> result) {
				// Runs on the main thread: applies the sync result to the DAO, requeries with the
				// current filter, rebuilds the series buttons and redraws; message 3 or 4 only
				// hides the loading view.
				if (result != null) {
					handler.sendMessage(handler.obtainMessage(3));
					productDAO.sync(result);
					productList =  productDAO.searchProduct(course, null);
					syncResult =  result;
					productSeriesList = productDAO.queryAllProductSeries();
					getList(productSeriesList);
					update();
				} else {
					handler.sendMessage(handler.obtainMessage(4));
				}
			}
		}
		// 按系列筛选
		private AdapterView.OnItemClickListener seriesListener = new AdapterView.OnItemClickListener() {
			// Position indexes seriesList directly because refreshListView() built the list
			// adapter from it. The series filter is then merged with the other criteria already on
			// course.
			public void onItemClick(AdapterView<?> parent,final View itemView, final int position, long id) {
			             refreshGridView();
						 course.setProductSeries(seriesList.get(position));
						 productList = productDAO.searchProduct(course, null);
							update();
							moreTextView.setVisibility(View.VISIBLE);
							moreLayout.setVisibility(View.GONE);
							pop.dismiss();
			}
		};
		
		private AdapterView.OnItemClickListener gridItemClick = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent,final View itemView,
					final int position, long id) {
					//进入详情
							MyGridViewAdapter.ViewHolder vh = (MyGridViewAdapter.ViewHolder) itemView.getTag();
							// Each grid cell's tag is the adapter's ViewHolder, which carries the
							// Course drawn in that cell.
							Course course = vh.course;
							fileName =course.getFileName();
							name = course.getName();
							courseId=course.getCourseId();
							// Courses still downloading go to the download manager with tag 2.
							if (course.getDownloadStatus().equals(
									DownloadStatus.DOWNLOADING.name())) {
								Intent intent = new Intent();
								intent.putExtra("tag", 2);
								intent.setClass(context, DownLoadManageActivity.class);
								context.startActivity(intent);
							}else if(course.getDownloadStatus().equals(
									DownloadStatus.COMPLETE.name())){
								   // Exact float comparison: only a stored percent of exactly
								   // 100.0 counts as finished; anything less opens the detail
								   // screen.
								   if (course.getStudyPercent()==100.0f) {
										if (course.getNeedExam()!=null) {
											// One submission branches on examPassed(): a pass
											// offers answer review, a fail offers a retake. A
											// course with no exam requirement (needExam null)
											// opens the detail screen.
											if (course.getSubmitCount()==1) {
												// 判断考试是否通过
												boolean passed = course.examPassed();
												if (passed) {
													dialogchakan();
												} else {
													dialogbukao();
												}
											} else {
												// Two submissions only allow answer review. With no
												// submissions, needExam "1" or a true didSubmit flag
												// goes straight to details, otherwise the test
												// prompt is shown.
												if (course.getSubmitCount() == 2) {
													dialogchakan();
												} else if (course.getNeedExam().equals("1")
														|| (course.getDidSubmit() != null && course.getDidSubmit())) {
													toItent();
												} else {
													dialog();
												}
											}
										}else {
											toItent();
										}
									}else {
										toItent();
									}	
							}else {
								// Any other status (for example NOT_START) resets the stored
								// download percent to 0 before sending the user to the download
								// manager with tag 2.
								productDAO.updateDownloadPercent(courseId, 0.0f);
								Intent intent = new Intent();
								intent.putExtra("tag", 2);
								intent.setClass(context, DownLoadManageActivity.class);
								context.startActivity(intent);
							}
			}

		};

		private View.OnClickListener downloadOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
              // Opens the download manager with no tag extra, unlike the grid paths, which pass
              // tag 2.
              Intent intent	= new Intent();
			intent.setClass(context, DownLoadManageActivity.class);
			context.startActivity(intent);
				
			}
		};
		// 搜索点击事件
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Search runs in its own screen; this view's filters are not passed along.
				Intent intent = new Intent();
				intent.setClass(context, ProductSearchActivity.class);
				context.startActivity(intent);
			}
		};

		// 同步产品资料和用户考试情况
		private void initGridView() {

			// Product sync thread. The first three log lines only record timestamps. Local
			// products are sent to the service, the result is written back, and message 2 is
			// posted; any exception posts 1 instead, and both make the handler requery the local
			// data.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						Log.d(getClass().getName(),
								"shk-1、调用函数syncUserExam：" + new Date().getTime());
						Log.d(getClass().getName(),
								"shk-1.1、请求接口/mobileExamInfo.do?method=loadUserExam："
										+ new Date().getTime());
						Log.d(getClass().getName(),
								"shk-1.2、调用函数syncUserExam：" + new Date().getTime());
						Log.d(getClass().getName(),
								"shk-2、调用函数queryAllProduct："
										+ new Date().getTime());
						CourseService courseService = ServiceFactory
						.getService(CourseService.class);
						productList =  productDAO.queryAllProduct();
						Log.d(getClass().getName(),
								"shk-3、请求接口/mobileCourseSync.do?method=syncProductCourse："
										+ new Date().getTime());
						syncResult =  courseService.syncProductCourse(productList);
						Log.d(getClass().getName(),
								"shk-4、调用函数sync：" + new Date().getTime());
						 productDAO.sync(syncResult);
						Log.d(getClass().getName(),
								"shk-5、调用函数sync完成："
										+ new Date().getTime());
						handler.sendMessage(handler.obtainMessage(2));
					} catch (Exception e) {
						Log.e("initGridView", "init grid view failed", e);
						// Message 1 still ends the loading state, so a failed first sync leaves
						// the grid showing whatever the DAO already held.
						handler.sendMessage(handler.obtainMessage(1));
					}
				}
			};

			new Thread(runnable).start();

			// Exam sync runs in parallel with the product thread and has no order relative to it;
			// its failure is only logged and posts nothing to the handler.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						ExamService examService = ServiceFactory
								.getService(ExamService.class);
						List<UserExam> userExams = examService.loadUserExam();
						examDao.syncUserExam(userExams);// 同步用户考试情况窗口数据库
					} catch (Exception e) {
						Log.e(getClass().getName(), "获得用户考试情况出错！", e);
					}
				}
			});
			t.start();
		}
		
		//数据分组
		private void getList(List<String> list) {

			// Removes repeats while keeping first-seen order, e.g. [A, B, A, C] gives [A, B, C],
			// three distinct series.
			seriesList = new ArrayList<String>();
			Set<String> set = new HashSet<String>();
			Iterator<String> iter = list.iterator();

			while (iter.hasNext()) {
				boolean added;
				String element = iter.next();
				added = set.add(element);// 向set中添加新元素，如成功则返回TRUE，如已存在新元素则返回FALSE
				if (added)
					seriesList.add(element);
			}

			// Shows one series button per distinct series, up to three. With more than three, the
			// fourth row (holding the "more" entry) is shown as well; with none, every series row
			// is hidden. For [A, B, C] the buttons read A, B, C and the fourth row is hidden.
			if (seriesList.size() == 3) {
				fourLayout.setVisibility(View.GONE);
				firstLayout.setVisibility(View.VISIBLE);
				sencondLayout.setVisibility(View.VISIBLE);
				thirdLayout.setVisibility(View.VISIBLE);
				seriespTextView.setText(seriesList.get(0));
				seriesTextView.setText(seriesList.get(1));
				serieskTextView.setText(seriesList.get(2));
			} else if (seriesList.size() == 1) {	
				fourLayout.setVisibility(View.GONE);
				seriespTextView.setText(seriesList.get(0));
				firstLayout.setVisibility(View.VISIBLE);
				sencondLayout.setVisibility(View.GONE);
				thirdLayout.setVisibility(View.GONE);
			} else if (seriesList.size() == 2) {
				fourLayout.setVisibility(View.GONE);
				firstLayout.setVisibility(View.VISIBLE);
				sencondLayout.setVisibility(View.VISIBLE);
				seriespTextView.setText(seriesList.get(0));
				seriesTextView.setText(seriesList.get(1));
				thirdLayout.setVisibility(View.GONE);
			}else if (seriesList.size() == 0) {
				fourLayout.setVisibility(View.GONE);
				firstLayout.setVisibility(View.GONE);
				sencondLayout.setVisibility(View.GONE);
				thirdLayout.setVisibility(View.GONE);
			}else if (seriesList.size() > 3) {
				fourLayout.setVisibility(View.VISIBLE);
				firstLayout.setVisibility(View.VISIBLE);
				sencondLayout.setVisibility(View.VISIBLE);
				thirdLayout.setVisibility(View.VISIBLE);
				seriespTextView.setText(seriesList.get(0));
				seriesTextView.setText(seriesList.get(1));
				serieskTextView.setText(seriesList.get(2));
			} 
		}
		
		//更多点击
		private View.OnClickListener moreOnclik = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Widens the popup to fit its content, swaps the "more" label for the full series
				// list and rebuilds that list from seriesList.
				moreTextView.setVisibility(View.GONE);
				popupwindow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				moreLayout.setVisibility(View.VISIBLE);
				refreshListView();
			}
		};
		//按时间筛选 时间dialog
		private View.OnClickListener dialogOnlick  = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimeDialog();
			}
		};
		//筛选点击事件
		private View.OnClickListener textOnclick = new View.OnClickListener() {
			// Each case changes one criterion on the shared course; "all" and "all_years" clear
			// theirs with null. Series buttons read seriesList positions 0 to 2, which getList()
			// shows only when that many series exist.
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.all:
					refreshGridView();
					course.setProductSeries(null);
					break;
				case R.id.series_p:
					refreshGridView();
					course.setProductSeries(seriesList.get(0));
					break;
				case R.id.series_s:
					refreshGridView();
					course.setProductSeries(seriesList.get(1));
					break;
				case R.id.series_k:
					refreshGridView();
					course.setProductSeries(seriesList.get(2));
					break;
				case R.id.all_down:
					refreshGridView();
					course.setDownloadStatus(null);
					break;
				case R.id.hava_down:
					refreshGridView();
					course.setDownloadStatus(DownloadStatus.COMPLETE.name());
					break;
				case R.id.not_down:
					refreshGridView();
					course.setDownloadStatus(DownloadStatus.NOT_START.name());
					break;
				// Clears both year and month, undoing a choice made in the date dialog.
				case R.id.all_years:
					refreshGridView();
					course.setPublishMonth(null);
					course.setPublishYear(null);
					break;
				default:
					break;
				}
				
				// Runs for every id, including ones no case matches: collapses the popup,
				// requeries with the accumulated criteria, redraws and closes the filter popup.
				popupwindow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				moreTextView.setVisibility(View.VISIBLE);
				moreLayout.setVisibility(View.GONE);
				productList = productDAO.searchProduct(course, null);
				update();
				pop.dismiss();
			}
		};
		//排序 点击事件
		private View.OnClickListener sortOnclick = new View.OnClickListener() {
			// Sorting passes null criteria, so a sorted list ignores the filters kept on course
			// until the next filter click requeries with them.
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.learningdata_sort_popu_newsid:
					refreshGridView();
					productList = productDAO.searchProduct(null, OrderBy.NEW);
					break;
				case R.id.learningdata_selct_popu_hotid:
					refreshGridView();
					productList = productDAO.searchProduct(null, OrderBy.HOT);
					break;
				}
				// Runs even when neither id matched, redrawing the unchanged list.
				update();
				popSort.dismiss();
			}
		};
		
		
		
		//时间dialog
		private void showTimeDialog() {
			// A new picker view and WheelMain are made on each call, so no wheel state carries
			// over between dialogs.
			timepickerview = LayoutInflater.from(context).inflate(
					R.layout.timepicker, null);
			wheelMain = new WheelMain(timepickerview);
			DisplayMetrics metric = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
			// The picker is given the screen height in pixels from the hosting Activity's display
			// metrics.
			wheelMain.screenheight = metric.heightPixels;
			String time = null;
			Calendar calendar = Calendar.getInstance();
			// Defaults to the current date; the stored date string is parsed in only when
			// JudgeDate.isDate() accepts it.
			if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
				try {
					calendar.setTime(dateFormat.parse(time));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so January is passed to the picker as 0.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			wheelMain.initDateTimePicker(year, month, day);
			new AlertDialog.Builder(context)
					.setTitle("选择时间").setView(timepickerview)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							refreshGridView();
							// Confirming stores the picked year and month on course, so the date
							// filter combines with the series and download filters before the
							// requery.
							course.setPublishYear(wheelMain.getYearTime());
							course.setPublishMonth(wheelMain.getMonthTime());
							productList = productDAO.searchProduct(course, null);
							update();
							pop.dismiss();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
		}
		
		
		// 后台同步产品资料后按当前条件重新查询
		private void refreshGridView() {

			// Runs off the main thread. The sync and requery happen here, while the handler only
			// clears the loading state. Callers change course right after starting this thread, so
			// the requery inside can run before or after that change.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					try {
						CourseService courseService = ServiceFactory
						.getService(CourseService.class);
						// Syncs all stored products (the list shown may be filtered), then requeries
						// with the current filter. It posts 3 or 4, which only hide the loading view.
						syncResult =  courseService.syncProductCourse(productDAO.queryAllProduct());
						productDAO.sync(syncResult);
						productList = productDAO.searchProduct(course, null);
						handler.sendMessage(handler.obtainMessage(3));
					} catch (Exception e) {
						Log.e("initGridView", "init grid view failed", e);
						handler.sendMessage(handler.obtainMessage(4));
					}
				}
			};

			new Thread(runnable).start();
		}
}
