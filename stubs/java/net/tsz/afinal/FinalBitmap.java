/*
 * Stand-in for the afinal library's FinalBitmap (afinal is served by no registry): only the members
 * that the app calls. It hands the loading on to Universal Image Loader, which the app initialises
 * in MainApplication.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class FinalBitmap {

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc().build();

	private FinalBitmap() {
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void display(View imageView, String uri) {
		display(imageView, uri, null, null);
	}

	/**
	 * Shows loadingBitmap until the image is there, and failBitmap when it cannot be loaded or the
	 * uri is empty. Either bitmap may be null.
	 */
	public void display(View imageView, String uri, Bitmap loadingBitmap, final Bitmap failBitmap) {
		ImageView view = (ImageView) imageView;
		if (loadingBitmap != null) {
			view.setImageBitmap(loadingBitmap);
		}
		ImageLoader.getInstance().displayImage(uri, view, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				showFailure(view, failBitmap);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage == null) {
					showFailure(view, failBitmap);
				}
			}
		});
	}

	private static void showFailure(View view, Bitmap failBitmap) {
		if (failBitmap != null) {
			((ImageView) view).setImageBitmap(failBitmap);
		}
	}
}
