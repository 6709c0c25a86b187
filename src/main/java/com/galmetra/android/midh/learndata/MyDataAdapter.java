/*
 * Builds list rows for Course objects, each with its thumbnail, name, publish month and a state
 * that depends on download status and exam progress. getView reuses recycled rows through a
 * ViewHoder kept as the row's tag and stores the row's Course in it, which LearnSearchActivity
 * reads back on a tap to decide what to open. Images load asynchronously through the supplied
 * ImageLoader and options and fade in once loaded. setListData swaps the backing list.
 */
package com.galmetra.android.midh.learndata;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.dao.DownloadStatus;
import com.galmetra.android.midh.model.Course;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 我的已下载资料
 * 
 */
public class MyDataAdapter extends BaseAdapter {
	private Context context;
	private List<Course> courseList;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader;

	/**
	 * The passed list is kept by reference, so later changes the caller makes to it appear on the
	 * next redraw.
	 */
	public MyDataAdapter(Context context, List<Course> userList,
			DisplayImageOptions options, ImageLoader imageLoader) {
		this.context = context;
		this.courseList = userList;
		this.options = options;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return courseList.size();
	}

	@Override
	public Object getItem(int position) {
		return courseList.get(position);
	}

	/**
	 * Ids are positions, so an id belongs to whatever course currently sits at that position.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder viewHolder = null;
		// A new row inflates the layout and caches its views in a holder; a recycled row reuses
		// the holder from its tag.
		if (convertView == null) {
			viewHolder = new ViewHoder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.learningdata_mydata_itemlayout2, null);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.learningdata_item_imgid);
			viewHolder.title = (TextView) convertView.findViewById(R.id.learningdata_item_titleid);
			viewHolder.markettime = (TextView) convertView.findViewById(R.id.learningdata_item_markettimeid);
			viewHolder.button = (TextView) convertView.findViewById(R.id.learningdata_item_buttonid);
			viewHolder.testButton = (TextView) convertView.findViewById(R.id.learningdata_item_testbutton);
			viewHolder.passTextView = (TextView) convertView.findViewById(R.id.pass);
			viewHolder.scoresTextView = (TextView) convertView.findViewById(R.id.scores);
			viewHolder.progressTextView = (TextView) convertView.findViewById(R.id.progress);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHoder) convertView.getTag();
		}
		// Set on every call, because a recycled holder still points at the course of the row it
		// showed last.
		viewHolder.course = courseList.get(position);
		viewHolder.title.setText(courseList.get(position).getName());
		// The stored month is 0-based, so a month of 2 prints as 3月.
		viewHolder.markettime.setText("上线时间：" + courseList.get(position).getPublishYear()
				+ "年" + (courseList.get(position).getPublishMonth() + 1) + "月");

		final ViewHoder holder = viewHolder;

		// holder is final so the listener can fade in that row's image once loading completes.
		imageLoader.displayImage(courseList.get(position).getThumbnail(), viewHolder.img, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
						holder.img.setAnimation(anim);
						anim.start();
					}
				});

		// Only complete downloads show progress and exam state. UPDATE shows the update button,
		// and any other status shows the download button. A recycled row first hides all of them,
		// as the layout has them.
		viewHolder.button.setVisibility(View.GONE);
		viewHolder.testButton.setVisibility(View.GONE);
		viewHolder.passTextView.setVisibility(View.GONE);
		viewHolder.scoresTextView.setVisibility(View.GONE);
		viewHolder.progressTextView.setVisibility(View.GONE);
		if (courseList.get(position).getDownloadStatus().equals(DownloadStatus.COMPLETE.name())) {
			if (courseList.get(position).getStudyPercent() != null) {
				// Formatted to two decimals, so 37.5 shows as 37.50%. The exam check below
				// compares this text, so 99.996 rounds to "100.00" and counts as finished.
				float studyPercent = courseList.get(position).getStudyPercent();
				DecimalFormat decimalFormat = new DecimalFormat("0.00");
				String percentText = decimalFormat.format(studyPercent);
				viewHolder.progressTextView.setVisibility(View.VISIBLE);
				viewHolder.progressTextView.setText("学习进度：" + percentText + "%");
				if (percentText.equals("100.00") && courseList.get(position).getNeedExam() != null) {
					// After one submission, a score of -1 hides the progress line and leaves the
					// exam views hidden. Any other score shows the score and pass state, and the
					// test button becomes answer review if passed or make-up if failed.
					if (courseList.get(position).getSubmitCount() == 1) {
						if (courseList.get(position).getActualScore() == -1) {
							viewHolder.progressTextView.setVisibility(View.GONE);
						} else {
							viewHolder.testButton.setVisibility(View.VISIBLE);
							viewHolder.scoresTextView.setVisibility(View.VISIBLE);
							viewHolder.scoresTextView.setText("测试得分：" + courseList.get(position).getActualScore());
							viewHolder.passTextView.setVisibility(View.VISIBLE);
							if (courseList.get(position).examPassed()) {
								viewHolder.passTextView.setText("通过");
								viewHolder.passTextView.setTextColor(context.getResources().getColor(R.color.passed));
								viewHolder.testButton.setBackgroundResource(R.drawable.check_anwsers_selector);
							} else {
								viewHolder.passTextView.setText("未通过");
								viewHolder.passTextView.setTextColor(context.getResources().getColor(R.color.notpass));
								viewHolder.testButton.setBackgroundResource(R.drawable.supplemen_seletor);
							}
						}
					} else if (courseList.get(position).getSubmitCount() == 2) {
						if (courseList.get(position).getActualScore() == -1) {
							viewHolder.progressTextView.setVisibility(View.GONE);
						} else {
							viewHolder.scoresTextView.setVisibility(View.VISIBLE);
							viewHolder.testButton.setVisibility(View.VISIBLE);
							viewHolder.passTextView.setVisibility(View.VISIBLE);
							viewHolder.testButton.setBackgroundResource(R.drawable.check_anwsers_selector);
							viewHolder.scoresTextView.setText("测试得分：" + courseList.get(position).getActualScore());
							if (courseList.get(position).examPassed()) {
								viewHolder.passTextView.setText("通过");
								viewHolder.passTextView.setTextColor(context.getResources().getColor(R.color.passed));
							} else {
								viewHolder.passTextView.setText("未通过");
								viewHolder.passTextView.setTextColor(context.getResources().getColor(R.color.notpass));
							}
						}
					} else {
						// With no recorded submission the test button shows unless needExam is "1"
						// or the course was already submitted.
						if (courseList.get(position).getNeedExam().equals("1") || (courseList.get(position).getDidSubmit() != null && courseList.get(position).getDidSubmit())) {
							viewHolder.testButton.setVisibility(View.GONE);
						} else {
							viewHolder.testButton.setVisibility(View.VISIBLE);
						}
					}
				}

			}
		} else if (courseList.get(position).getDownloadStatus().equals(DownloadStatus.UPDATE.name())) {
			viewHolder.button.setVisibility(View.VISIBLE);
			viewHolder.button.setBackgroundResource(R.drawable.learningdata_item_update_select);
		} else {
			viewHolder.button.setVisibility(View.VISIBLE);
			viewHolder.button.setBackgroundResource(R.drawable.learningdata_item_download_select);
		}
		return convertView;
	}

	// 辅助类
	public class ViewHoder {
		ImageView img;
		TextView title, markettime;
		TextView button;
		TextView testButton, passTextView;
		/**
		 * Public so the activity's click handler can read the tapped row's Course from the view
		 * tag.
		 */
		public Course course;
		TextView scoresTextView; //考试分数
		TextView progressTextView; //学习进度
	}

	// 接收从activity传递过来的list数据
	public void setListData(List<Course> userList) {
		// Does not call notifyDataSetChanged, so the caller must do that for the list to redraw
		// with the new data.
		this.courseList = userList;
	}
}
