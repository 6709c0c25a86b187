/*
 * Starts or pauses course-file downloads on request through intent extras delivered to onStart. A
 * "tag" of "0" starts a worker thread that makes sure a midh folder exists on external storage,
 * registers a DownloadService under the course id and runs it. Its listener broadcasts "prograss"
 * intents while the entry is in the map and not paused. It sends a last broadcast when the size
 * reaches the file size and then drops the entry. Any other tag flags the running download for
 * that course as paused and broadcasts "stop". Worker errors reach the user through handler.
 */
package com.galmetra.android.midh.learndata;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.galmetra.android.midh.download.DownloadListener;
import com.galmetra.android.midh.download.DownloadService;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DownLoad_MyService extends Service {
	/**
	 * Running downloads keyed by course id. Download threads and the main thread both read and
	 * write this map, so it is synchronized.
	 */
	private Map<String, DownloadService> map = Collections.synchronizedMap(new HashMap<String, DownloadService>());
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		map = null;
	}
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			final String download_url = intent.getStringExtra("download_docu_name");
			final String corser_id = intent.getStringExtra("corserid");
			final String position = intent.getStringExtra("position");
			// Only "0" starts a download; every other tag value goes to the pause branch below.
			if (intent.getStringExtra("tag").equals("0")) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						new Thread(new Runnable() {
							public void run() {
								try {
									// The target folder is the external storage root plus "/midh",
									// created with mkdirs on first use.
									File destination = new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString()+"/midh");
									if (!destination.exists()) {
										destination.mkdirs();
									}
									if(download_url != null && !download_url.equals("")){
										final DownloadService servcie = new DownloadService(download_url, destination, 3, DownLoad_MyService.this);
										// Registered before download starts so that a later pause
										// request, which looks the course id up in this map, can
										// find it.
										map.put(corser_id, servcie);
										// Cleared so the progress listener's not-paused check lets
										// broadcasts through for this fresh start.
										servcie.isPause = false;
										servcie.download(new DownloadListener() {
											@Override
											public void onDownload(int downloaded_size) {
												Intent inten = new Intent("prograss");
												inten.putExtra("download_prograss", downloaded_size);
												inten.putExtra("corserid", corser_id);
												inten.putExtra("tag", "start");
												inten.putExtra("zip_name", servcie.fileName);
												inten.putExtra("position", position);
												inten.putExtra("max", servcie.fileSize);
												DownloadService service = map.get(corser_id);
												// Example with fileSize 1000: at 1000 the broadcast
												// always goes out and the entry is removed; at 400
												// it goes out only if the map still holds an
												// unpaused service for this course id.
												if (downloaded_size >= servcie.fileSize){
													sendBroadcast(inten);
													if (map.containsKey(corser_id)) {
														map.remove(corser_id);
													}
												}else if(service !=null && !service.isPause){
													sendBroadcast(inten);
												}
											}
										});
									}else{
										// Shown on the main thread: this one has no looper for a toast.
										handler.post(new Runnable() {
											public void run() {
												Toast.makeText(DownLoad_MyService.this, "下载地址有异常，请稍后再试", Toast.LENGTH_LONG).show();
											}
										});
									}
								} catch (Exception e) {
									Log.e(getClass().getName(), "下载文件（" + download_url + "）出错！", e);
									// The worker thread hands the error message to handler instead of
									// showing a toast itself.
									handler.sendEmptyMessage(1);
								}
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(this, "SD卡不存在或写保护!", Toast.LENGTH_LONG).show();
				}
			} else {
				// Sets the flag that the progress listener checks; the "stop" broadcast is sent
				// only when a download is registered for this course id.
				DownloadService service = map.get(corser_id);
				if (service != null) {
					service.isPause = true;
					Intent inten = new Intent("stop");
					inten.putExtra("corserid", corser_id);
					sendBroadcast(inten);
				}
			}
		}
	}
	/**
	 * Created with the service object, whose construction runs on the main thread, so toasts show
	 * from the main looper; the message contents are ignored and every message shows the same
	 * text.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(DownLoad_MyService.this, "下载出现异常,请稍后再试", Toast.LENGTH_LONG).show();
		};
	};
}
