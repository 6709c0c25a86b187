/*
 * Binds a list of courses to grid cells, each showing a cover image, a name, a status badge and a
 * pass mark. The cover loads asynchronously through Universal Image Loader and fades in when it
 * finishes. getView picks the cell's look from the course's download status. Completed courses
 * stay opaque and, once study reaches 100.00 percent with an exam requirement set, get an exam
 * badge chosen by submit count and exam result. Other statuses are dimmed and get an update or
 * download badge. The list is read afresh on each call, and a null list yields no items.
 */
package com.galmetra.android.midh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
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
import com.galmetra.android.midh.model.SyncResult;

import java.text.DecimalFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MyGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<Course> courseList;
	ViewHolder _vh;

	protected ImageLoader imageLoader;
	private DisplayImageOptions options;

	
	/**
	 * Uses the global ImageLoader instance and leaves options null.
	 */
	public MyGridViewAdapter(Context context, List<Course> courseList, FinalBitmap fb) {
		this.context = context;
		this.courseList = courseList;
		this.imageLoader = ImageLoader.getInstance();
	}
	
	public MyGridViewAdapter(Context context, List<Course> courseList,
			DisplayImageOptions options, ImageLoader imageLoader) {
		this.context = context;
		this.courseList = courseList;
		this.options = options;
		this.imageLoader = imageLoader;
	}

	/**
	 * Only the added courses of the sync result are shown; synList must not be null.
	 */
	public MyGridViewAdapter(Context context, SyncResult<Course> synList) {
		this.context = context;
		this.courseList = synList.getAddList();
		this.imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Swaps the list reference only; the caller must notify the grid for it to redraw.
	 */
	public void setListData(List<Course> courseList) {
		this.courseList = courseList;
	}

	@Override
	public int getCount() {
		return courseList == null ? 0 : courseList.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this expects a non-null list and an in-range position.
		return courseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		_vh = new ViewHolder();
		Log.i("MYGRID", courseList.get(position).getName() + "---" + position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mygridview_item, null);
			_vh.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			_vh.imageView.setImageResource(R.drawable.produc_cover);
			_vh.badgeView = (TextView) convertView.findViewById(R.id.imageView2);
			_vh.nameView = (TextView) convertView.findViewById(R.id.textview);
			_vh.passTextView = (TextView) convertView.findViewById(R.id.passImageview);	
			convertView.setTag(_vh);
		} else {
			_vh = (ViewHolder) convertView.getTag();
		}
		// a reused cell shows, and opens, the course now at its position
		_vh.course = courseList.get(position);
		
		_vh.nameView.setText(courseList.get(position).getName());
		// the load finishes later, so keep this item's image view rather than the shared holder
		final ImageView coverView = _vh.imageView;
		// Without options (the three-argument and sync-result constructors) the loader's defaults apply.
		imageLoader.displayImage(courseList.get(position).getThumbnail(),
				_vh.imageView, options,new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Animation anim = AnimationUtils.loadAnimation(context,
								R.anim.fade_in);
						coverView.setAnimation(anim);
						anim.start();
					}
				});
		
		// The download status is compared with enum names, so it must be non-null. Completed
		// courses are fully opaque, while update and other states are dimmed to alpha 100. A reused
		// cell drops the pass mark of the course it showed before.
		_vh.passTextView.setVisibility(View.GONE);
		if (courseList.get(position).getDownloadStatus().equals(DownloadStatus.COMPLETE.name())) {
			_vh.imageView.setAlpha(255);
			_vh.badgeView.setVisibility(View.GONE);
			Float studyPercents = courseList.get(position).getStudyPercent();
			// DecimalFormat rounds half-even to two places, so 99.996 formats as "100.00" and
			// counts as finished, while 99.994 gives "99.99".
			DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
			String studyPercent = studyPercents == null ? null : decimalFormat.format(studyPercents);// format
																			// 返回的是字符串
			if (courseList.get(position).getStudyPercent() != null && studyPercent.equals("100.00")) {
				// Without an exam requirement, the badge stays hidden as set above and no pass
				// mark shows.
				if (courseList.get(position).getNeedExam() != null) {
					// With one submission, a pass gives the pass mark and check-exam badge, and a
					// fail gives the no-pass mark and supplementary badge; with two submissions,
					// the mark follows the result but the badge is check-exam either way.
					if (courseList.get(position).getSubmitCount() == 1) {
						_vh.badgeView.setVisibility(View.VISIBLE);
						if (courseList.get(position).examPassed()) {
							_vh.passTextView.setVisibility(View.VISIBLE);
							_vh.passTextView.setBackgroundResource(R.drawable.pass);
							_vh.badgeView.setBackgroundResource(R.drawable.prd_checkeaxm_selector);
						}else {
							_vh.passTextView.setVisibility(View.VISIBLE);
							_vh.passTextView.setBackgroundResource(R.drawable.nopass);
							_vh.badgeView.setBackgroundResource(R.drawable.prd_supplemen_secletor);
						}
					} else if (courseList.get(position).getSubmitCount() == 2) {
						_vh.badgeView.setVisibility(View.VISIBLE);
						if (courseList.get(position).examPassed()) {
							_vh.passTextView.setVisibility(View.VISIBLE);
							_vh.passTextView.setBackgroundResource(R.drawable.pass);
							_vh.badgeView.setBackgroundResource(R.drawable.prd_checkeaxm_selector);
						} else {
							_vh.passTextView.setVisibility(View.VISIBLE);
							_vh.passTextView.setBackgroundResource(R.drawable.nopass);
							_vh.badgeView.setBackgroundResource(R.drawable.prd_checkeaxm_selector);
						}
					} else {
						//未提交考试
						if (courseList.get(position).getNeedExam().equals("1") || (courseList.get(position).getDidSubmit() != null && courseList.get(position).getDidSubmit() == true)) {
							_vh.badgeView.setVisibility(View.GONE);
						} else {
							_vh.badgeView.setVisibility(View.VISIBLE);
							_vh.badgeView.setBackgroundResource(R.drawable.prd_eaxm);
						}
					}
				}
			}
		} else if (courseList.get(position).getDownloadStatus().equals(DownloadStatus.UPDATE.name())) {
			_vh.imageView.setAlpha(100);
			_vh.badgeView.setVisibility(View.VISIBLE);
			_vh.badgeView.setBackgroundResource(R.drawable.learningdata_item_update_select);
		} else {
			_vh.imageView.setAlpha(100);
			_vh.badgeView.setVisibility(View.VISIBLE);
			_vh.badgeView.setBackgroundResource(R.drawable.learningdata_item_download_select);
		}
		return convertView;
	}

	
	
	/**
	 * Public, with a public course field, so code holding a cell's view can read its course from
	 * the tag; the view fields stay package-private.
	 */
	public class ViewHolder {
		public Course course;
		ImageView imageView;
		TextView nameView;
		TextView badgeView;
		TextView passTextView;

	}

	

}
