/*
 * Binds completed-download rows to list items that show a thumbnail and a title, and opens a
 * detail screen when the thumbnail is tapped. getView reuses recycled rows through the ViewHoder
 * kept in the view's tag, so child lookups happen once per inflated row. It loads each thumbnail
 * through the given ImageLoader with a fade-in on completion and hides the button, progress text
 * and bar the row layout also holds. Rows tagged "STUDY" open LearnDetailActivity and all others
 * ProductDetailActivity, each with the same four extras.
 */
package com.galmetra.android.midh.learndata;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.productdata.ProductDetailActivity;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class DownLoadedAdapter extends BaseAdapter {
	private Context context;
	private FinalBitmap fb;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private ArrayList<DownLoadedBeen> arr;

	public DownLoadedAdapter(Context context, ArrayList<DownLoadedBeen> arr, FinalBitmap fb, DisplayImageOptions options, ImageLoader imageLoader) {
		this.context = context;
		this.arr = arr;
		this.fb = fb;
		this.options = options;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return arr.size();
	}

	@Override
	public Object getItem(int position) {
		return arr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(final int position, View converview, ViewGroup parent) {
		ViewHoder viewhoder = null;
		// Final copy of the holder so the anonymous image listener can reach it; viewhoder itself
		// is assigned in two branches.
		final ViewHoder hoder;
		// A null convertView means a fresh row: inflate it, look up its children once and store
		// them in the tag; otherwise reuse the stored holder.
		if (converview == null) {
			viewhoder = new ViewHoder();
			converview = LayoutInflater.from(context).inflate(R.layout.learningdata_donwload_donwed_itemlayout, null);
			viewhoder.img = (ImageView) converview.findViewById(R.id.learningdata_downloadeditem_imgid);
			viewhoder.title = (TextView) converview.findViewById(R.id.learningdata_downloadeditem_titleid);
			viewhoder.content = (TextView) converview.findViewById(R.id.learningdata_downloadeditem_contentid);
			viewhoder.download_prograss = (TextView) converview.findViewById(R.id.learningdata_downloadeditem_downprograssid);
			viewhoder.button = (Button) converview.findViewById(R.id.learningdata_downloadingitem_buttonid);
			viewhoder.pb = (ProgressBar) converview.findViewById(R.id.learningdata_downloadeditem_progressbarid);
			converview.setTag(viewhoder);
		} else {
			viewhoder = (ViewHoder) converview.getTag();
		}
		hoder = viewhoder;
		// The fade-in starts only after the bitmap has loaded, on the image view of this row's
		// holder.
		imageLoader.displayImage(arr.get(position).getImg_url(), viewhoder.img, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
				hoder.img.setAnimation(anim);
				anim.start();
			}
		});
		// Completed rows show no action button or progress; the content text is left as the layout
		// gives it.
		viewhoder.button.setVisibility(View.GONE);
		viewhoder.title.setText(arr.get(position).getTitle());
		viewhoder.download_prograss.setVisibility(View.INVISIBLE);
		viewhoder.pb.setVisibility(View.INVISIBLE);

		viewhoder.img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the course type, so a course of type "STUDY" goes to the learning
				// screen and any other type to the product screen.
				if (arr.get(position).getTag().equals("STUDY")) {

					Intent in = new Intent();
					// Both branches pass courseId, fileName, productSeries and name; only the
					// target activity differs.
					in.putExtra("courseId", arr.get(position).getCourse_id());
					in.putExtra("fileName", arr.get(position).getFile_name());
					in.putExtra("productSeries", arr.get(position).getSeries());
					in.putExtra("name", arr.get(position).getTitle());

					in.setClass(context, LearnDetailActivity.class);
					context.startActivity(in);
				} else {
					
					Intent in = new Intent();
					in.putExtra("courseId", arr.get(position).getCourse_id());
					in.putExtra("fileName", arr.get(position).getFile_name());
					in.putExtra("productSeries", arr.get(position).getSeries());
					in.putExtra("name", arr.get(position).getTitle());
					
					in.setClass(context, ProductDetailActivity.class);
					context.startActivity(in);
				}
			}
		});
		return converview;
	}

	/**
	 * Holds a row's child views so a recycled row can be rebound without new lookups.
	 */
	class ViewHoder {
		ImageView img;
		TextView title;
		TextView content;
		TextView download_prograss;
		Button button;
		ProgressBar pb;
	}

	// 设置图片
	private final class AsycTaskImg extends AsyncTask<Integer, Integer, String> {
		 private ImageView img;

		public AsycTaskImg(ImageView img) {
			this.img = img;
		}

		/**
		 * Reads the image URL of the row whose position is the first parameter.
		 */
		@Override
		protected String doInBackground(Integer... params) {
			return arr.get(params[0]).getImg_url();
		}

		@Override
		protected void onPostExecute(String result) {
			// Displays through FinalBitmap only when both a URL and a target view exist.
			if (result != null && img != null) {
				fb.display(img, result);
			}
		}
	}
}
