/*
 * Loads bitmaps for UI callbacks in the background. It looks first in an in-memory LRU cache, then
 * in a file cache on external storage, and finally downloads over HTTP into that file cache.
 * displayImage records one pending callback per URL and hands cache misses to a five-thread pool.
 * There Connet.net decodes or fetches the image, puts it in memory, and removes and calls the
 * pending callback. The callback map is static and guarded by lock. formInstance must be called on
 * the main thread before displayImage, since it creates both the map and the singleton.
 */
package com.galmetra.android.midh.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ImageLoadHanle {

	private static ImageLoadHanle instance = null;
	private Context context;
	private Object lock = new Object();
	/**
	 * One pending callback per URL; a newer request for the same URL with another callback
	 * replaces the older one, so only the latest callback receives the result.
	 */
	private static HashMap<String, UICallBackInterface> callbackmap;
	private ExecutorService pool;
	/**
	 * Keys are url + width + height joined as text, so the same image at another size is cached
	 * separately; e.g. "a.png" at 100x200 becomes "a.png100200".
	 */
	public LruCache<String, Bitmap> imageCache;

	private ImageLoadHanle(Context context) {
		this.context = context;
		pool = Executors.newFixedThreadPool(5);
		
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// 内存等级最多按32M计算，缓存取其八分之一
		int maxMemory = Math.min(32, activityManager.getMemoryClass());
		// The memory class is capped at 32, so the cache is at most 4 MB; a device class of 24
		// gives 1024*1024*24/8 = 3145728 bytes.
		int memoryCacheSize = 1024 * 1024 * maxMemory / 8;
		imageCache = new LruCache<String, Bitmap>(memoryCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Entries are sized in bytes to match the byte capacity set above.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static ImageLoadHanle formInstance(Context context) {
		// Requiring the main thread means every creation of the static map and the singleton
		// happens on one thread.
		if(Looper.myLooper() != Looper.getMainLooper())
			throw new RuntimeException("Cannot instantiate outside UI thread.");
		if (callbackmap == null) {
			callbackmap = new HashMap<String, UICallBackInterface>();
		}
		if (instance == null) {
			instance = new ImageLoadHanle(context);
		}
		return instance;
	}

	@SuppressLint("ShowToast")
	public void displayImage(String imageurl, UICallBackInterface uiCallBack, int width, int height) {
		// A null or blank URL is ignored, and no callback is made.
		if (imageurl == null || imageurl.trim().length() == 0)
			return;
		synchronized (lock) {
			// If the same callback is already waiting on this URL, a load is in progress, so no
			// second request starts; a different callback replaces it and starts another load.
			if (callbackmap.containsKey(imageurl)) {
				if (callbackmap.get(imageurl).equals(uiCallBack)) {
					return;
				}
			}
			callbackmap.put(imageurl, uiCallBack);
		}
		// On a cache hit the callback runs at once on the calling thread.
		Bitmap bitmap = imageCache.get(imageurl + width + height);
		if (bitmap != null) {
			uiCallBack.RequestCallBack(bitmap, 0, true);
			synchronized (lock) {
				callbackmap.remove(imageurl);
			}
		} else {
			// Without external storage no load is attempted, and the callback is never called.
			if (HandlerImageUtil.ExistSDCard()) {
				requestImage(imageurl, width, height);
			} else {
				Toast.makeText(context.getApplicationContext(), "没有储存卡!",
						Toast.LENGTH_LONG);
			}
		}
	}

	private void requestImage(String imageurl, int width, int height) {
		if (pool.isShutdown()) {
			// A pool that has been shut down is replaced, so the task is not rejected.
			pool = Executors.newFixedThreadPool(5);
		}
		Connet connet = new Connet(imageurl, width, height);
		DownloadTask task = new DownloadTask(connet);
		Log.e("ImageLoadHandle", "imagetask--requestImage-->");
		pool.execute(task);
	}

	class DownloadTask extends Thread {
		Connet connet;

		public DownloadTask(Connet connet) {
			this.connet = connet;
		}

		@Override
		public void run() {
			Log.e("ImageLoadHandle", "imagetask--run-->");
			connet.net();
			super.run();
		}
	}

	@SuppressLint("ShowToast")
	class Connet {
		private String url;
		private int width;
		private int height;

		public Connet(String url, int width, int height) {
			this.url = url;
			this.width = width;
			this.height = height;
		}

		public void net() {
			Bitmap bitmap = null;
			HttpResponse httpResponse = null;
			// The file cache is tried first through the path derived from the URL; a URL not
			// starting with "http" is then read directly as a local file path.
			bitmap = ImageUtil.decodeUrlBitmap(url, width, height);
			if (bitmap == null && !url.startsWith("http")) {
				bitmap = ImageUtil.decodefileBitmap(url, width, height);
			} else if (bitmap == null && url.startsWith("http")) {
				Log.e("ImageLoadHandle", "imagetask--\u7f03\u6220\u7cb6\u9354\u72ba\u6d47\u9365\u5267\u5896-->");
				int code = -1;
				try {
					Log.e("ImageLoadHandle", "imagetask--net--imageurl-->" + url);
					HttpGet httpget = new HttpGet(url);
					DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
					// Both timeouts are 20000 ms. Any exception or a status other than 200 leaves
					// code at -1, so nothing is written and bitmap stays null.
					defaultHttpClient.getParams().setParameter("http.connection.timeout", 20000);
					defaultHttpClient.getParams().setParameter("http.socket.timeout", 20000);
					httpResponse = defaultHttpClient.execute(httpget);
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						code = 200;
					}
				} catch (Exception e) {
				} finally {
					if (code == 200) {
						try {
							// The whole response body is written to the cache file, and the bitmap
							// is then decoded from that file rather than from the response.
							File filePath = new File(ImageUtil.imgeUrlToSDPath(url));
							Log.e("ImageLoadHandle", "imagetask--filePath->" + filePath.getPath());
							FileOutputStream fos = new FileOutputStream(filePath);
							fos.write(EntityUtils.toByteArray(httpResponse.getEntity()));
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						bitmap = ImageUtil.decodeUrlBitmap(url, width, height);
						Log.e("ImageLoadHandle", height + "---" + width + "--imagetask--bitmap==null->" + (bitmap == null));
					}
				}
			}
			Log.e("ImageLoadHandle", callbackmap.get(url) + "--imagetask--\u7f03\u6220\u7cb6\u9354\u72ba\u6d47\u9365\u5267\u5896-bitmap != null->" + (bitmap != null));
			// The callback runs on this pool thread, not the UI thread. The URL is removed from
			// the pending map under the lock whether or not decoding succeeded; when another download
			// of the same URL has already taken its callback, there is none left to call.
			UICallBackInterface callBack;
			synchronized (lock) {
				callBack = callbackmap.remove(url);
			}
			if (bitmap != null) {
				// The bitmap is cached even when no callback is waiting, so a later displayImage
				// call for this URL and size finds it in memory.
				imageCache.put(url + width + height, bitmap);
				if (callBack != null) {
					callBack.RequestCallBack(bitmap, 0, true);
				}
			} else if (callBack != null) {
				callBack.RequestCallBack(null, 0, false);
			}
		}
	}

}
