/*
 * Lists the courses still downloading so they can be picked for deletion, and shows counts of
 * downloading and finished courses. onCreate binds the views, loads data and then sets listeners,
 * in that order, because loading writes into the bound views. Each downloading course from
 * ProductDAOImpl becomes a DownLoadingBeen row for DownLoadingDeleteAdapter, which also gets the
 * select-all and delete buttons and the count label.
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

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 删除下载文件
 * 
 */
public class DownLoadingDeleteActivity extends BaseActivity {

	private Button back_button;
	private ListView listview;
	private TextView donwing_text;
	private TextView donwed_text;
	private Button button_cancel;
	private Button button_allselect;
	private Button button_delete;
	private DisplayImageOptions options;
	private ProductDAOImpl productDAO;
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learningdata_downloaddeletelayout);
		findviewbyid();
		// The view fields must be bound before inite runs, because it writes to them.
		inite();
		setlistner();
	}

	@Override
	protected void onStop() {
		// Stops the ImageLoader inherited from BaseActivity when the screen is hidden.
		imageLoader.stop();
		super.onStop();
	}

	/**
	 * 初始化id
	 */
	public void findviewbyid() {
		back_button = (Button) findViewById(R.id.learningdata_downloadmanage_buttonbackid);
		listview = (ListView) findViewById(R.id.learningdata_download_listvewid);
		donwing_text = (TextView) findViewById(R.id.learningdata_downloadmanage_donwloadingtextid);
		donwed_text = (TextView) findViewById(R.id.learningdata_downloadmanage_donwloadedtextid);
		button_cancel = (Button) findViewById(R.id.learningdata_serchid);
		button_allselect = (Button) findViewById(R.id.learningdata_downloadingdelete_allselectbuttonid);
		button_delete = (Button) findViewById(R.id.learningdata_downloadingdelete_deletebuttonid);
	}

	/**
	 * 初始化数据
	 */
	public void inite() {
		fb = FinalBitmap.create(this);
		// 颜色设定 选中颜色
		donwing_text.setTextColor(Color.RED);
		donwing_text.setBackgroundResource(R.drawable.white_draw);

		productDAO = new ProductDAOImpl(this);
		// 图片异步加载
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.produc_cover)
				.showImageForEmptyUri(R.drawable.produc_cover)
				.cacheInMemory().cacheOnDisc().build();
		
		
		// A Course with only the download status set acts as the search filter; the two queries
		// supply the counts on the two tab labels.
		Course course = new Course();
		course.setDownloadStatus(DownloadStatus.DOWNLOADING.name());
		List<Course> result = productDAO.search(course, OrderBy.NEW, null);
		donwing_text.setText("下载中(" + result.size() + ")");

		Course coursed = new Course();
		coursed.setDownloadStatus(DownloadStatus.COMPLETE.name());
		List<Course> resulted = productDAO.search(coursed, OrderBy.NEW, null);
		donwed_text.setText("已下载(" + resulted.size() + ")");

		// Only downloading courses become rows, each starting with tag "0".
		ArrayList<DownLoadingBeen> arr = new ArrayList<DownLoadingBeen>();
		for (Course co : result) {
			DownLoadingBeen been = new DownLoadingBeen();
			been.setTitle(co.getName());// 标题
			been.setFile_name(co.getFileName());
			been.setCourse_id(co.getCourseId());
			been.setDownloading_rate(co.getPercent());
			been.setImg_url(co.getThumbnail());
			been.setTag("0");
			arr.add(been);
		}
		// The adapter gets both buttons, the DAO and the count label so it can update them as rows
		// are chosen or deleted.
		listview.setAdapter(new DownLoadingDeleteAdapter(
				DownLoadingDeleteActivity.this, arr, button_allselect,
				button_delete, productDAO, donwing_text,fb,options,imageLoader));
	}

	// 响应事件
	public void setlistner() {
		back_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// 取消，关闭当前页面
		button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

	}

}
