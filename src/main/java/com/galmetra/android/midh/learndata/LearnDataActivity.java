/*
 * Shows the study materials held in the local store. It first syncs them with the server on a
 * worker thread, then re-queries the local store on the main thread through a Handler. init() must
 * run before the screen is used: it inflates the views, builds the popups and their listeners, and
 * starts the first sync. A shared Course object collects the filter choices (product series,
 * download status) and is passed to the local queries, while the sort popup queries without it.
 * Tapping a row chooses the download manager, the detail screen or a test dialog, based on the
 * row's download, progress and exam state.
 */
package com.galmetra.android.midh.learndata;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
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
import com.galmetra.android.midh.model.Course;
import com.galmetra.android.midh.model.ExamQuestion;
import com.galmetra.android.midh.model.SyncResult;
import com.galmetra.android.midh.qa.util.Utility;
import com.galmetra.android.midh.testcentrum.TestLookAnserActivity;
import com.galmetra.android.midh.util.BaseView;
import com.galmetra.android.midh.util.NetWorkInfo;
import com.galmetra.android.midh.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own pull-to-refresh listener. The header refresh starts a network sync, while the
 * footer refresh only closes its indicator.
 */
public class LearnDataActivity extends BaseView implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private Button leftButton,searchButton;
	private Context context;
	private View popupwindow,moreLayout,firstLayout,sencondLayout,thirdLayout,fourLayout,loadingView,newTextView,hotTextView;
	private View liner_sort, liner_filter,liner_downmanage;
	private PopupWindow popuwindow_sort,popuwindow_filter;
	private ListView listview_mydata,listView;
	private ProgressBar progressBar;
	private TextView promptTextView,seriesTextView,nametypeTextView,allTextView,seriespTextView,serieskTextView,moreTextView,allDownTextView,havaDownTextView,noDownTextView;
	private View popup_sort, popup_filter;
	/**
	 * Filter accumulator passed to productDAO.searchStudy. Its series and download-status fields
	 * are set and cleared independently by the filter popup, so the two choices combine.
	 */
	private Course course; 
	private SyncResult<Course> syncResult;
	/**
	 * Distinct product series in first-seen order. Index 0 to 2 feed the first, second and third
	 * filter rows, and the whole list backs the "more" ListView, so row positions map straight to
	 * indices.
	 */
	private List<String> seriesList;
	private List<String> productSeriesList;
	private List<ExamQuestion> questions;
	/**
	 * Rows currently bound to the list. Handler messages, filter clicks, sort clicks and the
	 * background syncs reassign it.
	 */
	private List<Course> studyList;
	/**
	 * Taken from the last tapped row in onItemClick. The dialogs and toItent read them to build
	 * their intents.
	 */
	private String fileName,name,courseId;
	private MyListViewAdapter listViewAdapter;
	private ProductDAO productDAO;
	private ExamDAO examDao ;
	private DisplayImageOptions options;
	private PullToRefreshView mPullToRefreshView;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	NetWorkInfo netWorkInfo;

	/**
	 * Only stores the context; no view exists until init() is called.
	 */
	public LearnDataActivity(Context context) {
		this.context = context;
	}

	/**
	 * Order matters: the views must be found before setlisner attaches listeners to them, and
	 * findviebyid ends by starting the first sync.
	 */
	public void init() {
		netWorkInfo = new NetWorkInfo(context);
		course = new Course();
		findviebyid();
		setlisner();
	}

	public void findviebyid() {
		// Assigns the view field held by the base class, which hosts the whole screen; the popup
		// layouts are inflated separately below.
		view = LayoutInflater.from(context).inflate(R.layout.learndataactivitylayout, null);
		leftButton = (Button) view.findViewById(R.id.item02_leftButton);
		listview_mydata = (ListView) view.findViewById(R.id.learningdata_listvewid);
		promptTextView = (TextView) view.findViewById(R.id.prompt);
		liner_sort = (LinearLayout) view.findViewById(R.id.prduct_sortid);
		liner_filter = (LinearLayout) view.findViewById(R.id.productdata_filterid);
		liner_downmanage = (LinearLayout) view.findViewById(R.id.download);
		popup_sort = LayoutInflater.from(context).inflate(R.layout.learningdata_mydata_pupupsort, null);
		popup_filter = LayoutInflater.from(context).inflate(R.layout.learningdata_mydata_popupfilter, null);
		nametypeTextView = (TextView) view.findViewById(R.id.nametype);
		nametypeTextView.setText("学习资料");
		searchButton = (Button) view.findViewById(R.id.learningdata_serchid);
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		// The spinner and loading layout stay visible until the handler receives its first
		// message, which hides them.
		progressBar.setVisibility(View.VISIBLE);
		loadingView = view.findViewById(R.id.loading_layout);
		loadingView.setVisibility(View.VISIBLE);
		listView= (ListView)popup_filter.findViewById(R.id.listview);
		allTextView =(TextView)popup_filter.findViewById(R.id.all);
		moreLayout =(LinearLayout)popup_filter.findViewById(R.id.more);
		firstLayout =(LinearLayout)popup_filter.findViewById(R.id.first);
		sencondLayout =(LinearLayout)popup_filter.findViewById(R.id.sencod);
		thirdLayout =(LinearLayout)popup_filter.findViewById(R.id.third);
		fourLayout =(LinearLayout)popup_filter.findViewById(R.id.four);
		seriespTextView =(TextView)popup_filter.findViewById(R.id.series_p);
		seriesTextView =(TextView)popup_filter.findViewById(R.id.series_s);
		serieskTextView =(TextView)popup_filter.findViewById(R.id.series_k);
		popupwindow =(LinearLayout)popup_filter.findViewById(R.id.popupwindow);
		moreTextView =(TextView)popup_filter.findViewById(R.id.more_textView);
		allDownTextView =(TextView)popup_filter.findViewById(R.id.all_down);
		havaDownTextView =(TextView)popup_filter.findViewById(R.id.hava_down);
		noDownTextView =(TextView)popup_filter.findViewById(R.id.not_down);
		newTextView = popup_sort.findViewById(R.id.learningdata_sort_popu_newsid);
		hotTextView = popup_sort.findViewById(R.id.learningdata_selct_popu_hotid);
		// Rows show the default image while loading and when a course has no image URI, with
		// results cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.learningdata_dafult_img)
				.showImageForEmptyUri(R.drawable.learningdata_dafult_img)
				.cacheInMemory().cacheOnDisc().build();
		productDAO = new ProductDAOImpl(context);
		examDao = new ExamDAOImpl(context);
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
		// Hidden until the handler has processed a message, so the pull-to-refresh list never
		// appears over the loading layout.
		mPullToRefreshView.setVisibility(View.GONE);
		mPullToRefreshView.setOnHeaderRefreshListener(LearnDataActivity.this);
		mPullToRefreshView.setOnFooterRefreshListener(LearnDataActivity.this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		initListView();
	}
	 /**
	  * First load: syncs the user's exams and the study list with the server off the main thread,
	  * then hands back to the handler. Message 2 signals success and message 1 failure, and both
	  * reload from the local store.
	  */
	 private void initListView() {
				new Thread(new Runnable() {
					public void run() {
						try {
							ExamService examService = ServiceFactory
									.getService(ExamService.class);
							// Runs on every first load, unlike HeadAsycTask, which syncs exams
							// only while the "hasLoadUserExam" preference is false.
							examDao.syncUserExam(examService.loadUserExam());
							CourseService courseService = ServiceFactory
									.getService(CourseService.class);
							studyList = productDAO.queryAllStudy();
							// Sends the locally stored list to the server, then writes the
							// returned changes back through productDAO.
							syncResult = courseService.syncStudyCourse(studyList);
							productDAO.syncStudy(syncResult);
							System.out.println("userList==" + JSONArray.toJSONString(studyList));
							handler.sendMessage(handler.obtainMessage(2));
						} catch (Exception e) {
							Log.e("initGridView", "init grid view failed", e);
							// Even after a failed sync, message 1 still shows whatever the local
							// store already holds.
							handler.sendMessage(handler.obtainMessage(1));
						}
					}
				}).start();
		}
	/**
	 * Offered when the material is fully studied but no test has been submitted. The positive
	 * button opens the course test with tag 2, and the negative button opens the detail screen.
	 */
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("该资料您已学习完成，请选择是否进入课后测试？");
		builder.setTitle("提示");
		builder.setPositiveButton("课后测试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("tag", 2);
				intent.putExtra("coursesid", courseId);
				intent.putExtra("title", name);
				intent.setClass(context, CouseTestActivity.class);
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton("浏览学习资料", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
					toItent();
			}
		});
		builder.create().show();
	}
	/**
	 * Offered after one failed submission; opens the same test screen with tag 3 instead of 2.
	 */
	private void dialogbukao() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("很抱歉，该资料您未通过测试，请选择是否参加补考？");
		builder.setTitle("提示");
		builder.setPositiveButton("参加补考", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("tag", 3);
				intent.putExtra("coursesid", courseId);
				intent.putExtra("title", name);
				intent.setClass(context, CouseTestActivity.class);
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton("浏览学习资料", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				toItent();
			}
		});
		builder.create().show();
	}
	/**
	 * Opens the answer sheet, passing the course id as "examid".
	 */
	private void dialogchakan() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("该资料您已完成测试，请选择是否查看答卷？");
		builder.setTitle("提示");
		builder.setPositiveButton("查看答卷", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("title", name);
				intent.putExtra("examid", courseId);
				intent.setClass(context, TestLookAnserActivity.class);
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton("浏览学习资料", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				toItent();
			}
		});
		builder.create().show();
	}
	/**
	 * Re-renders from the local store without any network sync, because message 2 takes the same
	 * path as a finished first load.
	 */
	public void refresh() {
		handler.sendMessage(handler.obtainMessage(2));
	}

	/**
	 * Builds a new adapter each time, so the list always reflects the current studyList. The height
	 * fix is only applied when there is at least one row.
	 */
	private void update() {
		if (studyList.size() > 0) {
			promptTextView.setVisibility(View.GONE);
			listview_mydata.setVisibility(View.VISIBLE);
			MyDataAdapter adapter = new MyDataAdapter(context, studyList, options, imageLoader);
			listview_mydata.setAdapter(adapter);
			adapter.setListData(studyList);
			Utility.setListViewHeightBasedOnChildren(listview_mydata);
			adapter.notifyDataSetChanged();
		} else {
			promptTextView.setVisibility(View.VISIBLE);
			listview_mydata.setVisibility(View.GONE);
		}
	}

	 /**
	  * Deduplicates the series and shows up to three of them as filter rows. The fourth ("more")
	  * row appears only when there are more than three. Example: ["A","B","A","C","D"] gives
	  * seriesList [A,B,C,D], size 4, so all four rows are visible and labelled A, B, C.
	  */
	 private void getList(List<String> list) {
			seriesList = new ArrayList<String>();
			Set<String> set = new HashSet<String>();
			Iterator<String> iter = list.iterator();
			while (iter.hasNext()) {
				String element = iter.next();
				// Set.add returns false for an element already seen, so only the first occurrence
				// enters seriesList.
				if (set.add(element))
					seriesList.add(element);
			}
			// Each branch sets every row's visibility explicitly, so no row keeps its state from
			// an earlier call. Example: with size 2 the first and second rows show and the third
			// and fourth are hidden.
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
			} else if(seriesList.size() == 0){
				fourLayout.setVisibility(View.GONE);
				firstLayout.setVisibility(View.GONE);
				sencondLayout.setVisibility(View.GONE);
				thirdLayout.setVisibility(View.GONE);
			}else if(seriesList.size() > 3){
				fourLayout.setVisibility(View.VISIBLE);
				firstLayout.setVisibility(View.VISIBLE);
				sencondLayout.setVisibility(View.VISIBLE);
				thirdLayout.setVisibility(View.VISIBLE);
				seriespTextView.setText(seriesList.get(0));
				seriesTextView.setText(seriesList.get(1));
				serieskTextView.setText(seriesList.get(2));
			}
		}
	public void setlisner() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myMoveView.showHideLeftMenu();
			}
		});
		// Both popups span the screen width. Being focusable lets them take touches while open.
		popuwindow_sort = new PopupWindow(popup_sort, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popuwindow_sort.setFocusable(true);
		// A background drawable is what lets a PopupWindow close when the user touches outside it.
		popuwindow_sort.setBackgroundDrawable(new BitmapDrawable());
		popuwindow_filter = new PopupWindow(popup_filter, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popuwindow_filter.setFocusable(true);
		popuwindow_filter.setBackgroundDrawable(new BitmapDrawable());
		liner_sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popuwindow_sort.isShowing()) {
					popuwindow_sort.dismiss();
				} else {
					popuwindow_sort.showAsDropDown(v);
				}
			}
		});
		liner_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popuwindow_filter.isShowing()) {
					popuwindow_filter.dismiss();
				} else {
					// Each time the filter popup opens, it returns to its collapsed state: full
					// width, "more" label shown, series list hidden.
					popupwindow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
					moreTextView.setVisibility(View.VISIBLE);
					moreLayout.setVisibility(View.GONE);
					popuwindow_filter.showAsDropDown(v);
				}
			}
		});
		liner_downmanage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in=new Intent();
				in.setClass(context, DownLoadManageActivity.class);
				context.startActivity(in);
			}
		});
		newTextView.setOnClickListener(sortOnclick);
		hotTextView.setOnClickListener(sortOnclick);
		moreLayout.setOnClickListener(textOnclick);
		allTextView.setOnClickListener(textOnclick);
		firstLayout.setOnClickListener(textOnclick);
		sencondLayout.setOnClickListener(textOnclick);
		thirdLayout.setOnClickListener(textOnclick);
		// The "more" row expands the popup instead of applying a filter, so it gets a listener of
		// its own.
		fourLayout.setOnClickListener(moreOnclik);
		allDownTextView.setOnClickListener(textOnclick);
		havaDownTextView.setOnClickListener(textOnclick);
		noDownTextView.setOnClickListener(textOnclick);
		searchButton.setOnClickListener(mOnClickListener);
		listView.setOnItemClickListener(listener);
		listview_mydata.setOnItemClickListener(onItemClick);
	}

	/**
	 * Opens the detail screen for the last tapped row, using the fields onItemClick stored.
	 */
	private void toItent() {
		Intent intent = new Intent();
		intent.putExtra("fileName", fileName);
		intent.putExtra("name", name);
		intent.putExtra("courseId", courseId);
		intent.setClass(context, LearnDetailActivity.class);
		context.startActivity(intent);
	}
	/**
	 * Created while the object is constructed, so it binds to that thread's looper; the class must
	 * therefore be built on the main thread for the UI updates below. Messages 1 and 2 reload the
	 * list and series from the local store. Messages 3 and 4 take no branch of their own.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				studyList = productDAO.searchStudy(course, null);
				productSeriesList = productDAO.queryAllStudySeries();
				getList(productSeriesList);
				update();
				break;
			case 2:
				studyList = productDAO.searchStudy(course, null);
				productSeriesList = productDAO.queryAllStudySeries();
				getList(productSeriesList);
				update();
				break;
			default:
				break;
			}
			// Runs for every message, including 3 and 4, so any finished load or sync hides the
			// loading views and reveals the list.
			super.handleMessage(msg);
			progressBar.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
		}
	};


	/**
	 * Routes a tap through the row's stored Course. Downloading opens the download manager. Not
	 * downloaded resets the download percent to 0 and opens the manager. Downloaded but below 100%
	 * opens the details. At exactly 100% the choice follows the exam fields.
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter keeps each row's Course on the row view's tag holder; the position
			// argument is not used.
			MyDataAdapter.ViewHoder vh = (MyDataAdapter.ViewHoder) view.getTag();
			Course course = vh.course;
			fileName = course.getFileName();
			name = course.getName();
			courseId = course.getCourseId();
			if (course.getDownloadStatus().equals(DownloadStatus.DOWNLOADING.name())) {// 下载中
				Intent intent = new Intent();
				intent.putExtra("tag", 2);
				intent.setClass(context, DownLoadManageActivity.class);
				context.startActivity(intent);
			} else if (course.getDownloadStatus().equals(DownloadStatus.COMPLETE.name())) {// 已下载
				// A float compared for exactly 100f, so 99.9 counts as unfinished and goes to the
				// detail screen.
				if (course.getStudyPercent()==100f) {// 学习进度为100%
					if (course.getNeedExam()!=null) {
						// One submission leads to the answer sheet if it passed, or else to the
						// retake dialog. Two submissions always lead to the answer sheet.
						if (course.getSubmitCount()==1) {
							if ( course.examPassed()) {
								dialogchakan();
							} else {
								dialogbukao();
							}
						}else if (course.getSubmitCount()==2) {
							dialogchakan();
						}else if(course.getNeedExam().equals("1")||(course.getDidSubmit()!=null&&course.getDidSubmit())){
							toItent();
						}else {
							dialog();
						}
					}else {
						toItent();
					}
				} else {// 当进度＜100%，跳转到详情页面
					toItent();
				}
			} else {// 未下载
				// Shadows the courseId field, so the field still holds the value set above.
				String courseId = course.getCourseId();
				productDAO.updateDownloadPercent(courseId, 0f);
				Intent intent = new Intent();
				intent.putExtra("tag", 2);
				intent.setClass(context, DownLoadManageActivity.class);
				context.startActivity(intent);
			}
		}
	};
	/**
	 * The search button only opens the search screen; it passes no filter.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, LearnSearchActivity.class);
			context.startActivity(intent);
		}
	};
	/**
	 * Expands the filter popup to show the full series list in place of the collapsed "more"
	 * label.
	 */
	private View.OnClickListener moreOnclik = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			moreTextView.setVisibility(View.GONE);
			// A fixed width of 200 pixels, since LayoutParams sizes are in pixels.
			popupwindow.setLayoutParams(new RelativeLayout.LayoutParams(200, RelativeLayout.LayoutParams.WRAP_CONTENT));
			moreLayout.setVisibility(View.VISIBLE);
			// The list is rebuilt from seriesList each time, so it matches the rows getList last
			// produced.
			refreshList();
		}
	};
	/**
	 * Applies one filter choice to the shared course object and shows the result straight away
	 * from the local store. "All" clears only the series, and "all_down" clears only the download
	 * status, so the other choice stays in force.
	 */
	private View.OnClickListener textOnclick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.all:
				// The sync is started before the filter changes, but its posted query reads course
				// only when it later runs on the main thread, so it sees the new value.
				refreshListView();
				course.setProductSeries(null);
				break;
			case R.id.first:
				refreshListView();
				course.setProductSeries(seriesList.get(0));
				break;
			case R.id.sencod:
				refreshListView();
				course.setProductSeries(seriesList.get(1));
				break;
			case R.id.third:
				refreshListView();
				course.setProductSeries(seriesList.get(2));
				break;
			case R.id.all_down:
				refreshListView();
				course.setDownloadStatus(null);
				break;
			case R.id.hava_down:
				refreshListView();
				course.setDownloadStatus(DownloadStatus.COMPLETE.name());
				break;
			case R.id.not_down:
				refreshListView();
				course.setDownloadStatus(DownloadStatus.NOT_START.name());
				break;
			case R.id.all_years:
				refreshListView();
				course.setPublishMonth(null);
				course.setPublishYear(null);
				break;
			default:
				break;
			}
			// Returns the popup to its collapsed layout before closing it, matching the state the
			// filter button expects.
			popupwindow.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			moreTextView.setVisibility(View.VISIBLE);
			moreLayout.setVisibility(View.GONE);
			// Shows local data at once; the background sync started above updates the store
			// afterwards.
			studyList = productDAO.searchStudy(course, null);
			update();
			popuwindow_filter.dismiss();
		}
	};
	/**
	 * Sorting queries with a null filter, so the list shows every study item in the chosen order,
	 * whatever series or status filter is set.
	 */
	private View.OnClickListener sortOnclick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.learningdata_sort_popu_newsid:
				refreshListView();
				studyList = productDAO.searchStudy(null, OrderBy.NEW);
				break;
			case R.id.learningdata_selct_popu_hotid:
				refreshListView();
				studyList = productDAO.searchStudy(null, OrderBy.HOT);
				break;
			default:
				break;
			}
			 update();
			 popuwindow_sort.dismiss();
		}
	};
	/**
	 * Handles taps in the "more" list. The adapter is built from seriesList, so position indexes
	 * the same list.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			refreshListView();
			course.setProductSeries(seriesList.get(position));
			studyList = productDAO.searchStudy(course, null);
			update();
			// Keeps the "more" row visible after a choice from the expanded list, then collapses
			// the popup.
			fourLayout.setVisibility(View.VISIBLE);
			moreTextView.setVisibility(View.VISIBLE);
			moreLayout.setVisibility(View.GONE);
			popuwindow_filter.dismiss();
		}
	};
	/**
	 * Binds a fresh adapter over the current seriesList.
	 */
	private void refreshList() {
		listViewAdapter = new MyListViewAdapter(context, seriesList);
		listView.setAdapter(listViewAdapter);
		listViewAdapter.notifyDataSetChanged();
	}
	/**
	 * Background sync of all stored study materials. It reports with message 3 or 4, which only hide
	 * the loading views.
	 */
	private void refreshListView(){
			new Thread(new Runnable() {
				public void run() {
					try {
						CourseService courseService = ServiceFactory.getService(CourseService.class);
						// Syncs the whole locally stored list, regardless of any filter.
						syncResult = courseService.syncStudyCourse(productDAO.queryAllStudy());
						productDAO.syncStudy(syncResult);
						// set on the main thread, so that it never lands between a click's own
						// query and the list it shows
						handler.post(new Runnable() {
							public void run() {
								studyList = productDAO.searchStudy(course, null);
							}
						});
						// Queued after the posted query, so the loading views are hidden only once
						// studyList has been reset.
						handler.sendMessage(handler.obtainMessage(3));
					} catch (Exception e) {
						Log.e("initGridView", "init grid view failed", e);
						handler.sendMessage(handler.obtainMessage(4));
					}
				}
			}).start();
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete("更新时间:" + new Date().toLocaleString());
				new HeadAsycTask().execute();				
			}
		}, 1000);
		
	}
	/**
	 * Pull-to-refresh sync. The network calls run in doInBackground, while onPostExecute stores
	 * the result and re-renders on the main thread.
	 */
	private final class HeadAsycTask extends AsyncTask<Integer, Integer, SyncResult<Course>> {
		@Override
		protected SyncResult<Course> doInBackground(Integer... params) {
			SyncResult<Course> result = null;
			try {
				SharedPreferences sharePreference = PreferenceManager
						.getDefaultSharedPreferences(context);
				// The flag is set only after a successful exam sync. If loadUserExam throws, the
				// flag stays false and the next refresh tries again.
				boolean hasLoadUserExam = sharePreference.getBoolean(
						"hasLoadUserExam", false);
				if (!hasLoadUserExam) {
					ExamService examService = ServiceFactory
							.getService(ExamService.class);
					examDao.syncUserExam(examService.loadUserExam());
					SharedPreferences.Editor editor = sharePreference.edit();
					editor.putBoolean("hasLoadUserExam", true);
					editor.commit();
				}
				CourseService courseService = ServiceFactory.getService(CourseService.class);
				List<Course> studyList = productDAO.queryAllStudy();
				 result=courseService.syncStudyCourse(studyList);
			} catch (Exception e) {
			}
			return result;
		}
		@Override
		protected void onPostExecute(SyncResult<Course> result) {
	         if (result != null) {
	        	 // Queued to the handler, so it hides the loading views only after this method
	        	 // returns; the list is already updated by then.
	        	 handler.sendMessage(handler.obtainMessage(3));
	        	 productDAO.syncStudy(result);
	        	 studyList = productDAO.searchStudy(course, null);
	        	 syncResult = result;
	        	 productSeriesList = productDAO.queryAllStudySeries();
	        	 getList(productSeriesList);
	        	 update();
			}else { 
				// Only hides the loading views; the list keeps its current rows.
				handler.sendMessage(handler.obtainMessage(4));
			}
		}

	}
	
}
