/*
 * Keeps remote images in a file cache on external storage and turns them into bitmaps, either
 * synchronously or through AsyncTask for an ImageView, a View background or a callback. The core
 * is loadImg(String): it maps the URL to a cache file path, reuses that file if it exists,
 * otherwise downloads it with FileDownload, then decodes it. The sized variants first make sure
 * the full file is cached, then decode it again at the requested size through ImageUtil. The view
 * variants tag the view with the URL and apply a result only if the tag still holds that URL. The
 * fallback variants show a default image when the URL is blank or the load fails.
 */
package com.galmetra.android.midh.bbs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.galmetra.android.midh.util.ImageUtil;
import com.galmetra.android.midh.util.MD5Generator;

import org.apache.commons.lang3.StringUtils;

import java.io.File;

/***
 * 手机图片缓存管理
 */
public class ImageCache {
	/****
	 * 图片缓存所在位置
	 */
	public  static String imageCachePath = Environment.getExternalStorageDirectory() + File.separator + "midh/cache/image/";
	/**
	 * Appended to every cache file name; loadImg(String) and loadImg(String,int,int) build the
	 * same path with it, so changing it leaves existing cache files unused.
	 */
	private static String imgSuffix = ".imgchache";

	/*
	 * 加载远程图片（处理线程）
	 */
	public static Bitmap loadImg(String imgUrl) {
		Bitmap bitMap = null;
		try {
			if (StringUtils.isNotBlank(imgUrl) && StringUtils.isNotBlank(imageCachePath)) {
				// Cache directory plus the name getHexMD5 derives from the URL plus the suffix;
				// the same URL always gives the same file, which is how later calls find a cache
				// hit.
				String imgPath = imageCachePath + MD5Generator.getHexMD5(imgUrl) + imgSuffix;
				File file = new File(imgPath);
				// An existing file is decoded as it is; there is no expiry or size check.
				if (file.exists()) {
					bitMap = BitmapFactory.decodeFile(imgPath);
				} else {
					// The download writes straight to imgPath, and decoding happens only if it
					// reports success; otherwise the method returns null.
					boolean result = FileDownload.download(imgUrl, imgPath);
					if (result) {
						bitMap = BitmapFactory.decodeFile(imgPath);
					}
				}
			} else {
				LoggerUtils.error(ImageCache.class.getName(), "图片URL或图片控件不能为空", null);
			}
		} catch (Exception e) {
			// Any exception from the digest, the download or the decode is logged and swallowed,
			// so the caller just sees null.
			LoggerUtils.error(e);
		}
		// Null on blank input, a failed download or a file BitmapFactory cannot decode.
		return bitMap;
	}

	/***
	 * 加载图片主函数
	 */
	public static void loadImg(final String imgUrl, final ImageView icon) {
		try {
			if (StringUtils.isNotBlank(imgUrl) && null != icon) {
				// The tag is set on the calling thread before the task starts. If the view is
				// rebound meanwhile, for example a list row tagged "a" and then "b", the finished
				// "a" task finds the tag "b" and discards its bitmap.
				icon.setTag(imgUrl);
				new AsyncTask<Object, Object, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Object... params) {
						// Runs off the main thread, so network and disk work happen here;
						// onPostExecute runs on the main thread, where the view may be touched.
						return loadImg(imgUrl);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						if (result != null && imgUrl.equals(icon.getTag())) {
							icon.setImageBitmap(result);
						}
					}
				}.execute();
			} else {
				LoggerUtils.error(ImageCache.class.getName(), "图片URL或图片控件不能为空", null);
			}
		} catch (Exception e) {
			LoggerUtils.error(e);
		}
	}

	/***
	 * 为ImageView加载图片，同时可以指定缺省加载失败显示图片
	 * @param imgUrl
	 * @param icon
	 * @param defaultImgId
	 */
	public static void loadImg(final String imgUrl, final ImageView icon, final Integer defaultImgId) {
		try {
			// A blank URL with a view shows the default at once without starting a task; a null
			// view falls through to the log branch.
			if (StringUtils.isBlank(imgUrl) && null != icon) {
				icon.setImageResource(defaultImgId);
			} else if (StringUtils.isNotBlank(imgUrl) && null != icon) {
				icon.setTag(imgUrl);
				new AsyncTask<Object, Object, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Object... params) {
						return loadImg(imgUrl);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						// The default is applied only while the view still belongs to this URL, so
						// a late failure cannot overwrite a newer image.
						if (imgUrl.equals(icon.getTag())) {
							if (result == null) {
								icon.setImageResource(defaultImgId);
							} else {
								icon.setImageBitmap(result);
							}
						}
					}
				}.execute();
			} else {
				LoggerUtils.error(ImageCache.class.getName(), "图片URL或图片控件不能为空", null);
			}
		} catch (Exception e) {
			LoggerUtils.error(e);
		}
	}
	
	/***
	 * 根据指定大小加载图片，用于快速预览（先缓存原图，再按指定大小读取）
	 * @param imgUrl
	 * @param width
	 * @param height
	 */
	public static Bitmap loadImg(String imgUrl,int width,int height){
		// The full-size decode confirms the file is cached; on success that bitmap is replaced by
		// the sized decode below.
		Bitmap bitmap = loadImg(imgUrl);
		if(bitmap!=null){
			try{
			// Rebuilt with the same formula as in loadImg(String), so it points at the file just
			// cached.
			String imgPath = imageCachePath + MD5Generator.getHexMD5(imgUrl) + imgSuffix;
			bitmap = ImageUtil.decodefileBitmap(imgPath,width,height);
			}catch(Exception e){
				// If the sized decode throws, the assignment never happens and the full-size
				// bitmap from the first load is returned.
				LoggerUtils.error(e);
			}
		}
		return bitmap;
	}

	/***
	 * 按指定大小为ImageView加载图片
	 */
	public static void loadImg(final String imgUrl, final ImageView icon,final int width,final int height) {
		try {
			if (StringUtils.isNotBlank(imgUrl) && null != icon) {
				new AsyncTask<Object, Object, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Object... params) {
						icon.setTag(imgUrl);
						// Goes through the sized loader, so the view receives a bitmap decoded at
						// width by height.
						return loadImg(imgUrl,width,height);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						if (result != null && imgUrl.equals(icon.getTag())) {
							icon.setImageBitmap(result);
						}
					}
				}.execute();
			} else {
				LoggerUtils.error(ImageCache.class.getName(), "图片URL或图片控件不能为空", null);
			}
		} catch (Exception e) {
			LoggerUtils.error(e);
		}
	}
	
	/***
	 * 按指定大小为ImageView加载图片，同时可以指定缺省加载失败显示图片
	 * @param imgUrl
	 * @param icon
	 * @param width
	 * @param height
	 * @param defaultImage
	 */
	public static void loadImg(final String imgUrl, final ImageView icon,final int width,final int height, final Bitmap defaultImage) {
		try {
			if (StringUtils.isBlank(imgUrl) && null != icon) {
				// A blank URL shows the supplied default bitmap directly, with no task.
				icon.setImageBitmap(defaultImage);
			} else if (StringUtils.isNotBlank(imgUrl) && null != icon) {
				icon.setTag(imgUrl);
				new AsyncTask<Object, Object, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Object... params) {
						return loadImg(imgUrl,width,height);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						if (imgUrl.equals(icon.getTag())) {
							if (result == null) {
								icon.setImageBitmap(defaultImage);
							} else {
								icon.setImageBitmap(result);
							}
						}
					}
				}.execute();
			} else {
				LoggerUtils.error(ImageCache.class.getName(), "图片URL或图片控件不能为空", null);
			}
		} catch (Exception e) {
			LoggerUtils.error(e);
		}
	}

	/***
	 * 图片异步加载完成后的回调
	 */
	public interface ImageCallback {
		/**
		 * Called on the main thread from onPostExecute with the requested URL and the bitmap,
		 * which is null when loading failed.
		 */
		void imageLoaded(String url, Bitmap bitMap);
	}

	/***
	 * 异步加载图片，完成后通过回调返回结果
	 * @param url
	 * @param callBack
	 */
	public static void loadImage(final String url, final ImageCallback callBack) {
		try {
			// Logging happens only when both arguments are null; a null URL alone still starts a
			// task, and loadImg(String) returns null for it.
			if (url==null && callBack==null) {
				LoggerUtils.error(ImageCache.class.getName(), "图片URL或回调函数不能为空", null);
			} else {
				new AsyncTask<Object, Object, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Object... params) {
						return loadImg(url);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						// There is no tag check here; every completion reaches the callback,
						// including null results.
						callBack.imageLoaded(url, result);
					}
				}.execute();
			}
		} catch (Exception e) {
			LoggerUtils.error(e);
		}
	}

	/***
	 * 为View加载背景图片
	 */
	public static void loadImgBackground(final String imgUrl, final View icon) {
		try {
			// Only null is checked, not blank; a blank URL reaches loadImg(String), which logs and
			// returns null, so the background stays unchanged.
			if (null != imgUrl && null != icon) {
				new AsyncTask<Object, Object, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Object... params) {
						icon.setTag(imgUrl);
						return loadImg(imgUrl);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						if (result != null && imgUrl.equals(icon.getTag())) {
							// The bitmap is wrapped because setBackgroundDrawable takes a
							// Drawable.
							Drawable drawable = new BitmapDrawable(result);
							icon.setBackgroundDrawable(drawable);
						}
					}
				}.execute();
			} else {
				LoggerUtils.error(ImageCache.class.getName(), "图片URL或控件不能为空", null);
			}
		} catch (Exception e) {
			LoggerUtils.error(e);
		}
	}

	/***
	 * 为View加载背景图片，同时可以指定缺省加载失败显示图片
	 * @param imgUrl
	 * @param icon
	 * @param defaultImageId
	 */
	public static void loadImgBackground(final String imgUrl, final View icon, final Integer defaultImageId) {
		try {
			if (StringUtils.isBlank(imgUrl) && null != icon) {
				// A blank URL sets the default resource at once, with no task.
				icon.setBackgroundResource(defaultImageId);
			} else if (null != imgUrl && null != icon) {
				new AsyncTask<Object, Object, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Object... params) {
						icon.setTag(imgUrl);
						return loadImg(imgUrl);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						if (imgUrl.equals(icon.getTag())) {
							if (result == null) {
								// With no default ID, a failed load leaves the current background
								// in place.
								if (defaultImageId != null) {
									icon.setBackgroundResource(defaultImageId);
								}
							} else {
								Drawable drawable = new BitmapDrawable(result);
								icon.setBackgroundDrawable(drawable);
							}
						}
					}
				}.execute();
			} else {
				LoggerUtils.error(ImageCache.class.getName(), "图片URL或控件不能为空", null);
			}
		} catch (Exception e) {
			LoggerUtils.error(e);
		}
	}
	/***
	 * 按指定大小为View加载背景图片，同时可以指定缺省加载失败显示图片
	 * @param imgUrl
	 * @param icon
	 * @param width
	 * @param height
	 * @param defaultImageId
	 */
	public static void loadImgBackground(final String imgUrl, final View icon, final int width,final int height, final Integer defaultImageId) {
		try {
			if (StringUtils.isBlank(imgUrl) && null != icon) {
				icon.setBackgroundResource(defaultImageId);
			} else if (null != imgUrl && null != icon) {
				new AsyncTask<Object, Object, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Object... params) {
						icon.setTag(imgUrl);
						// The sized loader is used, so the background is decoded at width by
						// height.
						return loadImg(imgUrl,width,height);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						if (imgUrl.equals(icon.getTag())) {
							if (result == null) {
								if (defaultImageId != null) {
									icon.setBackgroundResource(defaultImageId);
								}
							} else {
								Drawable drawable = new BitmapDrawable(result);
								icon.setBackgroundDrawable(drawable);
							}
						}
					}
				}.execute();
			} else {
				if(icon!=null){
					icon.setBackgroundResource(defaultImageId);
				}
				LoggerUtils.error(ImageCache.class.getName(), "图片URL或控件不能为空", null);
			}
		} catch (Exception e) {
			LoggerUtils.error(e);
		}
	}
}
