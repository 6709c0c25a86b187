package com.galmetra.android.midh;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the screens that show pictures: they share the image loader that MainApplication
 * configures.
 */
public class BaseActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

}
