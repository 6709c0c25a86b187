/*
 * Edit screen for completed downloads. Header labels show how many courses are DOWNLOADING and how
 * many COMPLETE. The COMPLETE ones become DownLoadedDeleteAdapter rows, and the adapter also gets
 * the select-all and delete buttons, the DAO and the completed-count label. onCreate binds views
 * before inite runs both queries; the back and cancel buttons both close the screen.
 */
package com.galmetra.android.midh.learndata;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galmetra.android.midh.BaseActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.dao.DownloadStatus;
import com.galmetra.android.midh.dao.OrderBy;
import com.galmetra.android.midh.dao.impl.ProductDAOImpl;
import com.galmetra.android.midh.model.Course;
import com.galmetra.android.midh.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 已下载删除
 * */
public class DownLoadedDeleteActivity extends BaseActivity {
	private ListView listview;

	private Button back_button;

	private TextView donwing_text;
	private TextView downed_text;
	private Button button_cancel;

	private Button button_allselect;
	private Button button_delete;
	private FinalBitmap fb;
	private DisplayImageOptions options;
	private ProductDAOImpl productDAO;

	private LoadingDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learningdata_downloaddeletelayout);
		findviewbyid();
		inite();
		setlistner();
	}

	@Override
	protected void onStop() {
		// Stops pending thumbnail loads once the screen is no longer visible.
		imageLoader.stop();
		super.onStop();
	}

	public void findviewbyid() {
		back_button = (Button) findViewById(R.id.learningdata_downloadmanage_buttonbackid);
		listview = (ListView) findViewById(R.id.learningdata_download_listvewid);
		donwing_text = (TextView) findViewById(R.id.learningdata_downloadmanage_donwloadingtextid);
		downed_text = (TextView) findViewById(R.id.learningdata_downloadmanage_donwloadedtextid);
		button_cancel = (Button) findViewById(R.id.learningdata_serchid);

		button_allselect = (Button) findViewById(R.id.learningdata_downloadingdelete_allselectbuttonid);
		button_delete = (Button) findViewById(R.id.learningdata_downloadingdelete_deletebuttonid);
	}

	public void inite() {
		mDialog = new LoadingDialog(this, R.style.dialog);
		fb = FinalBitmap.create(this);
		// The completed label is drawn with red text on the white background.
		downed_text.setTextColor(Color.RED);
		downed_text.setBackgroundResource(R.drawable.white_draw);

		productDAO = new ProductDAOImpl(this);

		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.produc_cover) // 设置图片下载期间显示的图片
							.showImageForEmptyUri(R.drawable.produc_cover) // 设置图片Uri为空或是错误的时候显示的图片
							.cacheInMemory()
							.cacheOnDisc().build();

		Course course = new Course();
		course.setDownloadStatus(DownloadStatus.DOWNLOADING.name());
		List<Course> result = productDAO.search(course, OrderBy.NEW, null);
		// The count goes into the label text, so two downloading courses read 下载中(2).
		donwing_text.setText("下载中(" + result.size() + ")");

		// 调用获取所有以下完成的
		Course coursed = new Course();
		coursed.setDownloadStatus(DownloadStatus.COMPLETE.name());
		List<Course> resulted = productDAO.search(coursed, OrderBy.NEW, null);
		// Same pattern for completed courses, for example 已下载(5).
		downed_text.setText("已下载(" + resulted.size() + ")");

		ArrayList<DownLoadedBeen> arr = new ArrayList<DownLoadedBeen>();
		for (Course co : resulted) {
			DownLoadedBeen been = new DownLoadedBeen();
			String file_name = co.getFileName();
			// A name starting with http: keeps only the part after courseinfo/; then the last four
			// characters are dropped, so a name ending courseinfo/abc.zip becomes abc.zip and then
			// abc.
			if (file_name.startsWith("http:")) {
				file_name = file_name.split("courseinfo/")[1];
			}
			been.setFile_name(file_name.subSequence(0, file_name.length() - 4).toString());
			been.setTitle(co.getName());
			been.setCourse_id(co.getCourseId());
			// Here study progress is the course percent as a float, not a fixed value.
			been.setStudy_prograss(co.getPercent().floatValue());
			been.setImg_url(co.getThumbnail());
			// Every row starts with the tag "0".
			been.setTag("0");
			arr.add(been);
		}
		// The adapter gets the completed-count label along with the buttons and the DAO.
		listview.setAdapter(new DownLoadedDeleteAdapter(this, arr, button_allselect, button_delete, productDAO, downed_text, fb, options, imageLoader));
	}

	public void setlistner() {
		back_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The cancel button closes the screen the same way as back.
		button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	};
}
