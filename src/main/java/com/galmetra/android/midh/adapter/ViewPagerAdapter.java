/*
 * Builds the home banner pager from ready-made page views and the notices at the same positions.
 * When the pager needs a page, instantiateItem attaches its view, starts an asynchronous image
 * load through the given loader and sets the tap handler. destroyItem detaches the view again, so
 * a view sits in the container only while the pager holds its page.
 */
package com.galmetra.android.midh.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmetra.android.midh.Constants;
import com.galmetra.android.midh.FirstPageDetailActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.model.Notice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The home banner: one page (a viewpager_item) per notice, showing the notice's picture. A tap on
 * a page opens the notice's link in FirstPageDetailActivity.
 */
public class ViewPagerAdapter extends PagerAdapter {

	private Context context;
	private List<Notice> notices;
	private ArrayList<View> views;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public ViewPagerAdapter(Context context, List<Notice> notices, ArrayList<View> views,
			DisplayImageOptions options, ImageLoader imageLoader) {
		this.context = context;
		this.notices = notices;
		this.views = views;
		this.options = options;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// The count comes from views, but instantiateItem reads notices at the same index, so
		// notices needs at least as many entries as views.
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		final Notice notice = notices.get(position);
		// Added first: the image loader sizes the picture from the page's layout params.
		container.addView(view);
		ImageView imageView = (ImageView) view.findViewById(R.id.viewpager);
		imageLoader.displayImage(Constants.getFixedLink(notice.getImageUrl()), imageView, options);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A notice without a link is only a picture, and tapping it does nothing.
				if (TextUtils.isEmpty(notice.getLinkUrl())) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(context, FirstPageDetailActivity.class);
				intent.putExtra("url", Constants.getFixedLink(notice.getLinkUrl()));
				context.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is only detached: the same View object is added again when its page comes back.
		container.removeView((View) object);
	}

}
