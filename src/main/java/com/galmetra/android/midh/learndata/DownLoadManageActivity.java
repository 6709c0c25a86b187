package com.galmetra.android.midh.learndata;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.dao.DownloadStatus;
import com.galmetra.android.midh.dao.OrderBy;
import com.galmetra.android.midh.dao.ProductDAO;
import com.galmetra.android.midh.dao.impl.ProductDAOImpl;
import com.galmetra.android.midh.model.Course;
import com.galmetra.android.midh.qa.ctrl.TabPagerAdapter;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

/**
 * 下载管理: its pages are the two download lists, DownLoadingActivity and DownLoadedActivity, run
 * in this group so that they live while it is open; the tabs "下载中(n)" and "已下载(n)" show them, and
 * the delete button opens the delete screen of the page shown. It opens on the downloading page,
 * which the extra tag 2 asks for. While it is open it removes the unpacked folders of the downloads
 * that the delete screen has cleared, so that they can be downloaded again.
 */
public class DownLoadManageActivity extends ActivityGroup {
	/**
	 * Relabels the tabs: message 1 carries the number of downloading courses and message 2 the
	 * number of downloaded ones, both as Strings.
	 */
	public static Handler handler;

	private TextView downing_text;
	private TextView downed_text;
	private ProductDAO productDAO;
	/** Page 0 is the downloading list, page 1 the downloaded one. */
	private ViewPager pager;

	/** The delete screen sends the folders ("key_doucumentname") with the EDIT action. */
	private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			File base = new File(Environment.getExternalStorageDirectory(), "midh");
			for (String path : intent.getStringArrayListExtra("key_doucumentname")) {
				try {
					File folder = new File(path);
					if (folder.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
						FileUtils.deleteDirectory(folder);
					}
				} catch (IOException e) {
					Log.e(getClass().getName(), "删除下载文件（" + path + "）出错！", e);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learningdata_downloadmanagelayout);
		downing_text = (TextView) findViewById(R.id.learningdata_downloadmanage_donwloadingtextid);
		downed_text = (TextView) findViewById(R.id.learningdata_downloadmanage_donwloadedtextid);
		productDAO = new ProductDAOImpl(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					downing_text.setText("下载中(" + msg.obj + ")");
				} else if (msg.what == 2) {
					downed_text.setText("已下载(" + msg.obj + ")");
					// the completed courses may have changed: a download has finished, or the delete
					// screen has cleared some
					((DownLoadedActivity) getLocalActivityManager().getActivity(DownLoadedActivity.class.getName())).inite();
				}
			}
		};

		findViewById(R.id.learningdata_downloadmanage_buttonbackid).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		downing_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(0);
			}
		});
		downed_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.setCurrentItem(1);
			}
		});
		findViewById(R.id.learningdata_serchid).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pager.getCurrentItem() == 0) {
					startActivityForResult(new Intent(DownLoadManageActivity.this, DownLoadingDeleteActivity.class), 0);
				} else {
					startActivity(new Intent(DownLoadManageActivity.this, DownLoadedDeleteActivity.class));
				}
			}
		});

		pager = (ViewPager) findViewById(R.id.learningdata_download_viewpagerid);
		pager.setAdapter(new TabPagerAdapter(Arrays.asList(page(DownLoadingActivity.class), page(DownLoadedActivity.class))));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				colourTab(page);
			}
		});
		colourTab(0);
		registerReceiver(deleteReceiver, new IntentFilter("android.intent.action.EDIT"));
	}

	/** The downloading list's delete screen has closed: the list is built again from the store. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		((DownLoadingActivity) getLocalActivityManager().getActivity(DownLoadingActivity.class.getName())).inite();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the lists and the delete screens change the counts while this screen is hidden
		handler.obtainMessage(1, String.valueOf(count(DownloadStatus.DOWNLOADING))).sendToTarget();
		handler.obtainMessage(2, String.valueOf(count(DownloadStatus.COMPLETE))).sendToTarget();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(deleteReceiver);
		super.onDestroy();
	}

	private int count(DownloadStatus status) {
		Course course = new Course();
		course.setDownloadStatus(status.name());
		return productDAO.search(course, OrderBy.NEW, null).size();
	}

	/** Starts the list in this group; its window is the page. */
	private View page(Class<? extends Activity> screen) {
		return getLocalActivityManager().startActivity(screen.getName(), new Intent(this, screen)).getDecorView();
	}

	private void colourTab(int page) {
		downing_text.setTextColor(page == 0 ? Color.RED : Color.BLACK);
		downed_text.setTextColor(page == 1 ? Color.RED : Color.BLACK);
	}
}
