package com.galmetra.android.midh.learndata;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.dao.DownloadStatus;
import com.galmetra.android.midh.dao.OrderBy;
import com.galmetra.android.midh.dao.ProductDAO;
import com.galmetra.android.midh.dao.impl.ProductDAOImpl;
import com.galmetra.android.midh.model.Course;

/**
 * 下载管理: the tabs "下载中(n)" and "已下载(n)" open the two download lists, and the delete button
 * opens the delete screen of the tab chosen last. With the extra tag 2 it opens the downloading
 * list at once.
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
