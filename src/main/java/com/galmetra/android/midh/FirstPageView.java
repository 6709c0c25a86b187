/*
 * Builds the home page view: init() inflates the layout, wires a grid whose taps open
 * FirstPageActivity with a chosen appIndex, and starts loading the notice pager. Notices are
 * fetched from NoticeService on a worker thread, stored through NoticeDAO and read back from it.
 * The worker then posts message 2 to the handler, or message 1 on any exception, and the handler
 * builds the ViewPager on its own thread. Pull-to-refresh only updates its time label after a
 * one-second delay. setNumber pushes badge counts into the grid adapter once init() has created
 * it.
 */
package com.galmetra.android.midh;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galmetra.android.midh.adapter.MainGridViewAdapter;
import com.galmetra.android.midh.adapter.ViewPagerAdapter;
import com.galmetra.android.midh.api.NoticeService;
import com.galmetra.android.midh.dao.NoticeDAO;
import com.galmetra.android.midh.dao.impl.NoticeDAOImpl;
import com.galmetra.android.midh.model.Badge;
import com.galmetra.android.midh.model.Notice;
import com.galmetra.android.midh.seting.SetingActivity;
import com.galmetra.android.midh.util.BaseView;
import com.galmetra.android.midh.util.NetWorkInfo;
import com.galmetra.android.midh.widget.PullToRefreshView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FirstPageView extends BaseView implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView mPullToRefreshView;
	private Button leftButton;
	private GridView gridview;
	private ViewPager viewPager;
	private MainGridViewAdapter mAdapter = null;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private List<Notice> list;
	/**
	 * Notices shown in the pager: on success the worker thread sets this and the handler reads it;
	 * on failure the handler fills it from the local store.
	 */
	private List<Notice> loadLatestNotice;
	private NoticeDAO noticeDAO;
	private ArrayList<View> viewList;
	private DisplayImageOptions options;
	NetWorkInfo netWorkInfo;
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs FirstPageView;
	 * that has to be the UI thread because the handler touches views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// 未联网
				viewPager = (ViewPager) view.findViewById(R.id.vPager);
				LayoutInflater inflater = LayoutInflater.from(context);
				viewList = new ArrayList<View>();
				// The network fetch failed, so the pager shows only the notices already stored
				// locally.
				loadLatestNotice = noticeDAO.loadLatestNotice();
				// One page view is inflated per notice, so the views and the notice list stay
				// index-aligned for ViewPagerAdapter; with no notices, no pages are inflated.
				for (int i = 0; i < loadLatestNotice.size(); i++) {
					// This local "view" shadows the inherited root view field used by findViewById
					// just above.
					View view = inflater.inflate(R.layout.viewpager_item, null);
					viewList.add(view);
				}
				viewPager.setAdapter(new ViewPagerAdapter(context,loadLatestNotice,viewList,options,
						imageLoader));
				break;
			case 2:
				// 联网
				viewPager = (ViewPager) view.findViewById(R.id.vPager);
				viewList = new ArrayList<View>();
				LayoutInflater inflater1 = LayoutInflater.from(context);
				// Uses the list the worker thread read back from the DAO right after saving the
				// fetched notices.
				for (int i = 0; i < loadLatestNotice.size(); i++) {
					View view = inflater1.inflate(R.layout.viewpager_item, null);
					viewList.add(view);
				}
				viewPager.setAdapter(new ViewPagerAdapter(context, loadLatestNotice,viewList,options,
						imageLoader));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	private Context context;

	public FirstPageView(Context context) {
		this.context = context;
	}

	public void init() {
		// The root view must exist before initViewPager() runs, because the handler looks up the
		// pager inside it.
		view = LayoutInflater.from(context).inflate(
				R.layout.firstpageviewlayout, null);
		leftButton = (Button) view.findViewById(R.id.item01_leftButton);
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.main_pull_refresh_view);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myMoveView.showHideLeftMenu();
			}
		});
		gridview = (GridView) view.findViewById(R.id.gridview);
		mAdapter = new MainGridViewAdapter(context);
		gridview.setAdapter(mAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int gridItemIndex, long arg3) {
				openApp(gridItemIndex);

			}
		});
		// noticeDAO and options must be set before initViewPager() starts the worker, which uses
		// the DAO and whose result the handler shows with these options.
		noticeDAO = new NoticeDAOImpl(context);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ad)
				.showImageForEmptyUri(R.drawable.ad).cacheInMemory()
				.cacheOnDisc().build();
		netWorkInfo=new NetWorkInfo(context);
		initViewPager();
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setLastUpdated(new Date().toLocaleString());
		SetingActivity.checkAppUpdate(context, false);
	}

	/**
	 * Reads the stored Badge JSON from the "badge" preferences, maps the grid position to
	 * FirstPageActivity.appIndex, opens that activity and writes the badge back with its question
	 * count set to zero. Example: tapping position 4 sets appIndex 3, while a position above 5
	 * leaves appIndex at its previous value.
	 */
	private void openApp(int gridItemIndex) {
		Badge badge = null;
		SharedPreferences sp = context.getSharedPreferences("badge", Context.MODE_PRIVATE);
		if (sp.getString("badge", "") != null) {
			String jsonString = sp.getString("badge", "");
			// Only non-empty JSON is parsed; otherwise badge stays null and the count reset below
			// is skipped.
			if (!TextUtils.isEmpty(jsonString)) {
				badge = JSON.parseObject(jsonString, Badge.class);
			}
		}

		if (gridItemIndex == 0) {
			FirstPageActivity.appIndex = 2;

		} else if (gridItemIndex == 1) {
			FirstPageActivity.appIndex = 4;

		} else if (gridItemIndex == 2) {
			FirstPageActivity.appIndex = 5;

		} else if (gridItemIndex == 3) {
			FirstPageActivity.appIndex = 6;

		} else if (gridItemIndex == 4) {
			FirstPageActivity.appIndex = 3;

		} else if (gridItemIndex == 5) {
			FirstPageActivity.appIndex = 7;

		}
		if (badge != null) {
			badge.setQuestionCount(0);
		}
		Intent intent = new Intent();
		intent.setClass(context, FirstPageActivity.class);
		context.startActivity(intent);
		SharedPreferences sps = context.getSharedPreferences("badge", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sps.edit();
		// commit() writes synchronously, so the zeroed count is stored before this method returns.
		editor.putString("badge", JSON.toJSONString(badge)).commit();

	}

	private void initViewPager() {
		// Network and database work stays off the UI thread; all view work goes back through the
		// handler.
		new Thread(new Runnable() {
			public void run() {
				try {
					NoticeService notService = ServiceFactory
							.getService(NoticeService.class);
					list = notService.loadLatestNotice();
					noticeDAO.save(list);
					loadLatestNotice = noticeDAO.loadLatestNotice();
					handler.sendMessage(handler.obtainMessage(2));
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(1));
				}

			}
		}).start();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullToRefreshView.onHeaderRefreshComplete("更新时间:"
						+ new Date().toLocaleString());
			}
		}, 1000);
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

	/**
	 * Does nothing until init() has created the adapter; after that it swaps in the badge and
	 * redraws the grid.
	 */
	public void setNumber(Badge badge) {
		if (mAdapter != null) {
			mAdapter.setBadge(badge);
			mAdapter.notifyDataSetChanged();
		}
	}

}
