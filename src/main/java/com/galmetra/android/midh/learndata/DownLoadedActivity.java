/*
 * Lists courses whose download status is COMPLETE, in the order OrderBy.NEW gives, through
 * DownLoadedAdapter. onCreate finds the views before inite queries the product DAO and turns each
 * course into a DownLoadedBeen row. Thumbnails come from the imageLoader inherited from
 * BaseActivity, which onStop stops. setlisner has an empty body.
 */
package com.galmetra.android.midh.learndata;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galmetra.android.midh.BaseActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.dao.DownloadStatus;
import com.galmetra.android.midh.dao.OrderBy;
import com.galmetra.android.midh.dao.ProductDAO;
import com.galmetra.android.midh.dao.impl.ProductDAOImpl;
import com.galmetra.android.midh.model.Course;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 已下载
 * */
public class DownLoadedActivity extends BaseActivity {
	private ListView downed_listview;
	private LinearLayout nodownloadlayout;
	private FinalBitmap fb;
	private ProductDAO productDAO;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadedactivitylayout);
		findviewbyid();
		inite();
		setlisner();
	}
	
	@Override
	protected void onStop() {
		// Stops pending thumbnail loads once the screen is no longer visible.
		imageLoader.stop();
		super.onStop();
	}

	public void findviewbyid() {
		downed_listview = (ListView) findViewById(R.id.learningdata_downloaded_listvewid);
		nodownloadlayout = (LinearLayout) findViewById(R.id.learningdata_nodownloadlayoutid);
	}

	public void inite() {
		fb = FinalBitmap.create(this);
		productDAO = new ProductDAOImpl(this);

		// Besides the placeholder images, loaded thumbnails are kept in both the memory and disc
		// caches.
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.produc_cover) // 设置图片下载期间显示的图片
							.showImageForEmptyUri(R.drawable.produc_cover) // 设置图片Uri为空或是错误的时候显示的图片
							.cacheInMemory()
							.cacheOnDisc().build();

		// 调用获取所有以下完成的
		Course course = new Course();
		// The course passed to search carries only the COMPLETE status as its filter.
		course.setDownloadStatus(DownloadStatus.COMPLETE.name());

		List<Course> result = productDAO.search(course, OrderBy.NEW, null);

		ArrayList<DownLoadedBeen> arr = new ArrayList<DownLoadedBeen>();
		for (Course co : result) {
			DownLoadedBeen been = new DownLoadedBeen();
			been.setCourse_id(co.getCourseId());
			// The course type goes into the tag; the adapter opens LearnDetailActivity when it is
			// "STUDY" and ProductDetailActivity otherwise.
			been.setTag(co.getType());
			been.setSeries(co.getProductSeries());
			been.setTitle(co.getName());
			been.setFile_name(co.getFileName());
			// The download percent is stored as text, and study progress is "0" for every row.
			been.setDownload_prograss(String.valueOf(co.getPercent()));
			been.setImg_url(co.getThumbnail());
			been.setStudy_prograss("0");
			arr.add(been);
		}

		// With no completed courses, the list is hidden and the no-download layout shown. The
		// manager builds the list again when the completed count changes.
		if (arr.size() != 0 && arr != null) {
			nodownloadlayout.setVisibility(View.GONE);
			downed_listview.setVisibility(View.VISIBLE);
			downed_listview.setAdapter(new DownLoadedAdapter(this, arr, fb,options,imageLoader));
		} else {
			downed_listview.setVisibility(View.GONE);
			nodownloadlayout.setVisibility(View.VISIBLE);
		}

	}

	public void setlisner() {

	}
}
