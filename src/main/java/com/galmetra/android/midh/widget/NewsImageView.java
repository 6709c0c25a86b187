/*
 * An ImageView that loads a picture from a URL through ImageLoadHanle at a requested size, and
 * shows the returned Bitmap only when the loader reports success with non-null data.
 */
package com.galmetra.android.midh.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmetra.android.midh.util.ImageLoadHanle;
import com.galmetra.android.midh.util.UICallBackInterface;

public class NewsImageView extends ImageView{
	
	private Context context;

	public NewsImageView(Context context) {
		super(context);
		this.context = context;
	}

	public NewsImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public NewsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setImageUrl(String url) {
		// When the caller gives no size, a fixed 480 by 200 target is used.
		setImageUrl(url, 480, 200);
	}
	
	public void setImageUrl(String url, int imgWidth, int imgHeight) {
		ImageLoadHanle imgHanle = ImageLoadHanle.formInstance(context);
		imgHanle.displayImage(url, uicallback, imgWidth, imgHeight);
	}

	private UICallBackInterface uicallback = new UICallBackInterface() {
		@Override
		public void RequestCallBack(final Object data, int msgType, boolean isTrue) {
			// display Image 
			if (isTrue && data != null) {
				// The bitmap is set inside post so that it runs on the view's UI thread. A failed
				// or empty result leaves the current image in place.
				NewsImageView.this.post(new Runnable() {
					@Override
					public void run() {
						setImageBitmap(null);
						setImageBitmap((Bitmap) data);
					}
				});
			}
			
		}
	};
	
}
