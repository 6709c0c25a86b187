package com.galmetra.android.midh.learndata;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.dao.DownloadStatus;
import com.galmetra.android.midh.dao.OrderBy;
import com.galmetra.android.midh.dao.ProductDAO;
import com.galmetra.android.midh.dao.impl.ProductDAOImpl;
import com.galmetra.android.midh.model.Course;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 下载管理: the tabs "下载中(n)" and "已下载(n)" open the two download lists, and the delete button
 * opens the delete screen of the tab chosen last. With the extra tag 2 it opens the downloading
 * list at once. While it is open it removes the unpacked folders of the downloads that the delete
 * screen has cleared, so that they can be downloaded again.
 */
public class DownLoadManageActivity extends Activity {
	/**
	 * Relabels the tabs: message 1 carries the number of downloading courses and message 2 the
	 * number of downloaded ones, both as Strings.
	 */
	public static Handler handler;

	private TextView downing_text;
	private TextView downed_text;
	private ProductDAO productDAO;
	/** 0 for the downloading tab, 1 for the downloaded one. */
	private int page;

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
				open(0, DownLoadingActivity.class);
			}
		});
		downed_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(1, DownLoadedActivity.class);
			}
		});
		findViewById(R.id.learningdata_serchid).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(page, page == 0 ? DownLoadingDeleteActivity.class : DownLoadedDeleteActivity.class);
			}
		});

		registerReceiver(deleteReceiver, new IntentFilter("android.intent.action.EDIT"));
		if (getIntent().getIntExtra("tag", 0) == 2) {
			open(0, DownLoadingActivity.class);
		}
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

	private void open(int page, Class<? extends Activity> screen) {
		this.page = page;
		downing_text.setTextColor(page == 0 ? Color.RED : Color.BLACK);
		downed_text.setTextColor(page == 1 ? Color.RED : Color.BLACK);
		startActivity(new Intent(this, screen));
	}
}
