/*
 * Shows the courses still downloading as list rows and lets each row start or pause its download
 * through a background service. getView fills a recycled row from the item at its position: state
 * text, button image, a progress bar and a size label, plus a cover image loaded by the
 * ImageLoader. A click builds an intent for DownLoad_MyService with the item's URL, course id and
 * position. Before starting, it checks that a network is up and that the file is not already
 * stored. Helpers for zip extraction, recursive delete, decimal division and the network check sit
 * alongside.
 */
package com.galmetra.android.midh.learndata;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.dao.ProductDAO;
import com.galmetra.android.midh.download.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import net.tsz.afinal.FinalBitmap;

/**
 * List adapter for in-progress downloads. Each row's button starts or pauses its download by
 * sending DownLoad_MyService an intent with action "start_download_service". Tag "0" starts the
 * download and tag "1" pauses it.
 */
public class DownLoadingAdapter extends BaseAdapter {
	/**
	 * Backing list for every row; getCount, getItem and each click read it by position, and setArr
	 * only swaps the reference, so the rows change on the next redraw.
	 */
	private ArrayList<DownLoadingBeen> arr;
	/**
	 * Used to inflate rows, start the service, send broadcasts and look up the connectivity
	 * service.
	 */
	private Context context;
	private int pro; // 进度条进度
	private DownloadService servcie;
	private ProductDAO productDAO;
	private FinalBitmap fb;
	private TextView downing_text;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public ArrayList<DownLoadingBeen> getArr() {
		return arr;
	}

	public void setArr(ArrayList<DownLoadingBeen> arr) {
		this.arr = arr;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param arr
	 */
	public DownLoadingAdapter(Context context, ArrayList<DownLoadingBeen> arr, ProductDAO productDAO, FinalBitmap fb, TextView downing_text,
			DisplayImageOptions options, ImageLoader imageLoader) {
		this.context = context;
		this.arr = arr;
		this.productDAO = productDAO;
		this.fb = fb;
		this.downing_text = downing_text;
		this.options = options;
		this.imageLoader=imageLoader;
	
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	/**
	 * 列表控件初始化
	 */
	public class ViewHoder {
		ImageView img;
		TextView title;
		TextView content;
		TextView download_prograss;
		TextView download_state;
		Button button;
		ProgressBar pb;
		public String courseId;
	}

	/**
	 * 适配器赋值
	 */
	@Override
	public View getView(final int position, View converview, ViewGroup parent) {
		final ViewHoder viewhoder;
		if (converview == null) {
			viewhoder = new ViewHoder();
			converview = LayoutInflater.from(context).inflate(
					R.layout.learningdata_donwload_donwing_itemlayout, null);
			// 设置 Image
			viewhoder.img = (ImageView) converview
					.findViewById(R.id.learningdata_downloadingitem_imgid);

			// 标题
			viewhoder.title = (TextView) converview
					.findViewById(R.id.learningdata_downloadingitem_titleid);

			// 内容
			viewhoder.content = (TextView) converview
					.findViewById(R.id.learningdata_downloadingitem_contentid);

			// 进度条百分比
			viewhoder.download_prograss = (TextView) converview
					.findViewById(R.id.learningdata_downloadingitem_downprograssid);
			viewhoder.download_state = (TextView) converview
					.findViewById(R.id.learningdata_downloadingitem_downprograss_textid);
			// 按钮
			viewhoder.button = (Button) converview
					.findViewById(R.id.learningdata_downloadingitem_buttonid);
			// 进度条
			viewhoder.pb = (ProgressBar) converview
					.findViewById(R.id.learningdata_downloadingitem_progressbarid);

			// Set only when a row is first inflated, so a recycled row keeps the course id of the
			// item it was made for.
			viewhoder.courseId = ((DownLoadingBeen) getItem(position)).getCourse_id();
			converview.setTag(viewhoder);
		} else {
			viewhoder = (ViewHoder) converview.getTag();
		}

		// 按下载状态设置按钮图标与状态文字
		if (arr.get(position).getDownload_state().equals("3")) {
			viewhoder.button
					.setBackgroundResource(R.drawable.learningdata_downloadmanage_downing_pressed);
			viewhoder.download_state.setText("下    载");
		} else if (arr.get(position).getDownload_state().equals("0")) {
			viewhoder.button
					.setBackgroundResource(R.drawable.learningdata_downloadmanage_downing_pressed);
			viewhoder.download_state.setText("已暂停");
		} else if (arr.get(position).getDownload_state().equals("1")) {
			viewhoder.button
					.setBackgroundResource(R.drawable.learningdata_downloadmanage_downstop_pressedl);
			viewhoder.download_state.setText("下载中");

		}
		// 设置显示进度条进度
		if (arr.get(position).getDownloading_rate() > 0) {
			viewhoder.pb
					.setProgress((int) arr.get(position).getDownloading_rate());
			viewhoder.download_prograss.setText(String.valueOf(arr.get(position)
					.getDownloading_rate()) + "%");
			viewhoder.button
					.setBackgroundResource(R.drawable.learningdata_downloadmanage_downing_pressed);
			viewhoder.download_state.setText("已暂停");

		} else {
			// Otherwise progress comes from byte counts: a size of 524288 with a max of 1048576
			// gives 0.5 * 100 = 50.0, shown as "50%".
			viewhoder.pb.setMax(arr.get(position).getMax());// 设置文件最大值
			viewhoder.pb.setProgress(arr.get(position).getDownload_size());// 设置当前收到多大
			float result = (float) arr.get(position).getDownload_size()
					/ viewhoder.pb.getMax() * 100f;
			// Byte counts are divided by the constant 1048507 to two decimals, rounded half up,
			// and shown with an "M" suffix; divide throws if a value is not numeric.
			final String str_downingsize = divide(
					String.valueOf(arr.get(position).getDownload_size()),
					"1048507", 2, BigDecimal.ROUND_HALF_UP);
			final String str_maxsize = divide(
					String.valueOf(viewhoder.pb.getMax()),
					"1048507",// 最大值
					2, BigDecimal.ROUND_HALF_UP);
			// A row that has not started takes its total from the item's file_size string, while
			// the others use the bar's max.
			if (arr.get(position).getDownload_state().equals("3")) {
				String doucment_size = divide(arr.get(position).getFile_size(),
						"1048507",//文件大小
						2, BigDecimal.ROUND_HALF_UP);
				viewhoder.download_prograss.setText((int) result + "%"
						+ "      " + str_downingsize + "M/" + doucment_size
						+ "M");
			} else {
				viewhoder.download_prograss.setText((int) result + "%"
						+ "      " + str_downingsize + "M/" + str_maxsize + "M");
			}
		}

		// 设置 Image
		imageLoader.displayImage(arr.get(position).getImg_url(),
				viewhoder.img, options, null);// 异步加载图片

		// 标题
		viewhoder.title.setText(arr.get(position).getTitle());

		/**
		 * 每个item中pause按钮操作 通过service后台下载
		 */
		final ViewHoder hoder = viewhoder;
		// The listener reads arr at click time, so it acts on the item's current state. It never
		// changes that state itself, only the row's look until the next redraw.
		viewhoder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				String url = arr.get(position).getDownload_url();// 下载地址
				intent.putExtra("download_docu_name", url);
				intent.putExtra("corserid", arr.get(position).getCourse_id());
				intent.putExtra("position", String.valueOf(position));
				intent.setAction("start_download_service");
				// The action and explicit class target the service, and the "tag" extra added
				// below tells it to start ("0") or pause ("1").
				intent.setClass(context, DownLoad_MyService.class);
				// 已暂停或未开始时点击开始下载
				if (arr.get(position).getDownload_state().equals("0")
						|| arr.get(position).getDownload_state().equals("3")) {
					// Starting needs a network and a file that does not yet exist; if either check
					// fails, only a toast is shown and no intent is sent.
					if (!checkNetworkInfo()) {// 网络出现故障
						Toast.makeText(context, "网络出现故障，请稍后再试",
								Toast.LENGTH_LONG).show();
					} else {
						if (file_isexist(arr.get(position).getFile_name())) {
							Toast.makeText(context, "文件已存在，不用下载啦",
									Toast.LENGTH_LONG).show();
						} else {
							hoder.button
									.setBackgroundResource(R.drawable.learningdata_downloadmanage_downstop_pressedl);
							hoder.download_state.setText("下载中");
							intent.putExtra("tag", "0");
							context.startService(intent);
							// This "++" broadcast goes out after each start, and the pause branch
							// sends the matching "--" one.
							Intent inten_sizebrodcast = new Intent(
									"delete_downloading_size++");
							context.sendBroadcast(inten_sizebrodcast);
						}
					}
				} else if (arr.get(position).getDownload_state().equals("1")) {
					intent.putExtra("tag", "1");
					context.startService(intent);
					Intent inten_sizebrodcast = new Intent(
							"delete_downloading_size--");
					context.sendBroadcast(inten_sizebrodcast);
				}
			}
		});
		return converview;
	}

	// 异步加载列表图片
	private final class AsycTaskImg extends AsyncTask<Integer, Integer, String> {
		private ImageView img;

		public AsycTaskImg(ImageView img) {
			this.img = img;
		}

		@Override
		protected String doInBackground(Integer... params) {
			return arr.get(params[0]).getImg_url();

		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				if (img != null) {
					// 给imageView控件加载图片
					fb.display(img, result);
				}
			}
		}
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param filename
	 */
	public boolean file_isexist(String filename) {
		String path;
		File file;
		// Files are looked up under the "midh" folder of external storage; a null name becomes the
		// literal name "null".
		path = Environment.getExternalStorageDirectory() + "/midh/" + filename;
		file = new File(path);
		return file.exists();
	}

	/**
	 * 可用解压方法
	 * 
	 * @param zipFile
	 *            待解压缩的zip文件
	 * @param folderPath
	 *            目标文件夹
	 * @throws ZipException
	 * @throws IOException
	 */
	public void upZipFile(File zipFile, String folderPath) throws ZipException,
			IOException {

		// Extracts every entry of zipFile under folderPath, creating the folder first, and
		// overwrites files that already exist.
		File desDir = new File(folderPath);

		if (!desDir.exists()) {
			desDir.mkdirs();
		}

		ZipFile zf = new ZipFile(zipFile);

		// Reference folder for the containment check on each entry.
		File baseDir = new File(folderPath + File.separator);

		try {
		for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {

			ZipEntry entry = ((ZipEntry) entries.nextElement());

			InputStream in = zf.getInputStream(entry);

			// The entry's name as the zip gives it, already decoded.
			String path = folderPath + File.separator + entry.getName();

			Log.i("路径", path);
			File desFile = new File(path);

			// Runs before anything is written for the entry, so an entry such as "../x" that
			// resolves outside the folder stops the whole extraction with a ZipException; files
			// from earlier entries stay on disk.
			if (!isInsideFolder(baseDir, desFile)) {
				in.close();
				zf.close();
				throw new ZipException("Entry is outside of the target dir: "
						+ entry.getName());
			}

			// A directory entry is made as a folder, for the entries inside it.
			if (entry.isDirectory()) {
				desFile.mkdirs();
				in.close();
				continue;
			}

			// Parent folders are made here too, for file entries whose directory entry comes later
			// or is absent.
			if (!desFile.exists()) {

				File fileParentDir = desFile.getParentFile();

				if (!fileParentDir.exists()) {
					fileParentDir.mkdirs();
				}

				desFile.createNewFile();
			}

			// FileOutputStream truncates an existing file, so re-extracting replaces the old
			// contents.
			OutputStream out = new FileOutputStream(desFile);
			try {
			byte[] buffer = new byte[1024];
			int realLength;

			while ((realLength = in.read(buffer)) > 0) {
				out.write(buffer, 0, realLength);
			}
			} finally {
			in.close();
			out.close();
			}
		}
		} finally {
			// Also closes the entry stream of an entry that failed.
			zf.close();
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." and links. The base gets a trailing separator
	 * so that "/sd/ab" does not pass as inside "/sd/a", and the second test accepts the base
	 * folder itself. For example, with base "/sd/a", entry "../b" resolves to "/sd/b" and is
	 * rejected.
	 */
	private static boolean isInsideFolder(File base, File target)
			throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return targetPath.startsWith(basePath)
				|| (targetPath + File.separator).equals(basePath);
	}

	// 删除文件
	public void deleteFile(File file) {
		// Works depth first: children go before their folder because File.delete cannot remove a
		// non-empty directory.
		if (file.exists()) { // 判断文件是否存在

			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			} else if (file.isDirectory()) { // 否则如果它是一个目录
				File files[] = file.listFiles(); // 声明目录下所有的文件 files[];
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					this.deleteFile(files[i]); // 把每个文件用这个方法进行迭代
				}
			}
			file.delete(); // 删除文件夹
		}
	}

	// 四舍五入保留小数点后面几位
	/**
	 * 用于创建 BigDecimal 的括号中的模式来舍入计算。
	 * 
	 * @param v1
	 *            被除数
	 * @param v2
	 *            除数
	 * @param scale
	 *            表示需要精确到小数点以后几位。
	 * @param round_mode
	 *            表示用户指定的舍入模式 BigDecimal.ROUND_HALF_UP
	 * @return
	 */
	public String divide(String v1, String v2, int scale, int round_mode) {
		// Exact decimal division: divide("10", "4", 2, ROUND_HALF_UP) returns "2.50". A zero
		// divisor throws ArithmeticException, and a non-numeric string throws
		// NumberFormatException.
		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}
		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);
		return b1.divide(b2, scale, round_mode).toString();
	}

	/**
	 * 判断网络信息是否正常
	 * 
	 * @return
	 */
	public boolean checkNetworkInfo() {
		// Mobile is tested before wifi, and either one being up gives true; the wifi info is read
		// without a null check.
		boolean result = false;
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// CONNECTING counts as available, and any other network type is ignored.
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // 没有移动网络的设备上为null
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState(); // 判断2G or 3G 网络状态
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();// 判断wifi 网络状态
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			result = true;
		} else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

}
