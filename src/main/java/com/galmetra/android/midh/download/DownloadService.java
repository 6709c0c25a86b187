package com.galmetra.android.midh.download;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * Downloads one file over HTTP into saveDir, split into threadNum byte ranges that are fetched at
 * the same time. fileName (the last segment of the URL's path) and fileSize are known once the
 * constructor returns. Setting isPause stops the threads; the bytes each range has got are kept
 * in the preferences, so a new instance for the same URL goes on from there.
 */
public class DownloadService {
	private static final String PREFS = "download";
	private static final int REPORT_INTERVAL = 500;

	public volatile boolean isPause;
	public String fileName;
	public int fileSize;

	private String downloadUrl;
	private File saveFile;
	private SharedPreferences preferences;
	/** Start of each range, and how many of its bytes are written. */
	private int[] starts;
	private int[] ends;
	private AtomicIntegerArray done;
	private volatile Exception error;

	public DownloadService(String downloadUrl, File saveDir, int threadNum, Context context) throws IOException {
		this.downloadUrl = downloadUrl;
		String path = new URL(downloadUrl).getPath();
		fileName = path.substring(path.lastIndexOf('/') + 1);
		saveFile = new File(saveDir, fileName);
		HttpURLConnection conn = open(null);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + downloadUrl);
			}
			long length = conn.getContentLengthLong();
			if (length <= 0 || length > Integer.MAX_VALUE) {
				throw new IOException("Unusable length " + length + " for " + downloadUrl);
			}
			fileSize = (int) length;
		} finally {
			conn.disconnect();
		}
		int block = (fileSize + threadNum - 1) / threadNum;
		starts = new int[threadNum];
		ends = new int[threadNum];
		done = new AtomicIntegerArray(threadNum);
		for (int i = 0; i < threadNum; i++) {
			starts[i] = Math.min(i * block, fileSize);
			ends[i] = Math.min(starts[i] + block, fileSize);
		}
		preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String saved = preferences.getString(downloadUrl, null);
		if (saved != null && saveFile.exists()) {
			String[] parts = saved.split(",");
			if (parts.length == threadNum + 1 && Integer.parseInt(parts[0]) == fileSize) {
				for (int i = 0; i < threadNum; i++) {
					done.set(i, Integer.parseInt(parts[i + 1]));
				}
			}
		}
	}

	/**
	 * Blocks until the file is complete, paused or failed, calling l.onDownload with the bytes
	 * done so far; the last call, with fileSize, comes only once the whole file is written.
	 */
	public void download(DownloadListener l) throws Exception {
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		file.setLength(fileSize);
		file.close();
		Thread[] threads = new Thread[starts.length];
		for (int i = 0; i < threads.length; i++) {
			final int part = i;
			threads[i] = new Thread(new Runnable() {
				public void run() {
					try {
						fetch(part);
					} catch (Exception e) {
						error = e;
					}
				}
			});
			threads[i].start();
		}
		for (Thread t : threads) {
			while (t.isAlive()) {
				t.join(REPORT_INTERVAL);
				int size = downloadedSize();
				if (size < fileSize && error == null) {
					l.onDownload(size);
				}
			}
		}
		if (error != null) {
			save();
			throw error;
		}
		if (downloadedSize() < fileSize) {
			save();
			return;
		}
		preferences.edit().remove(downloadUrl).commit();
		l.onDownload(fileSize);
	}

	private void fetch(int part) throws IOException {
		int from = starts[part] + done.get(part);
		if (from >= ends[part]) {
			return;
		}
		HttpURLConnection conn = open("bytes=" + from + "-" + (ends[part] - 1));
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		try {
			int code = conn.getResponseCode();
			// a whole-file answer only does for a range that is the whole file
			if (code != HttpURLConnection.HTTP_PARTIAL && !(code == HttpURLConnection.HTTP_OK && from == 0 && ends[part] == fileSize)) {
				throw new IOException("HTTP " + code + " for a range of " + downloadUrl);
			}
			file.seek(from);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int len;
			int left = ends[part] - from;
			while (!isPause && error == null && left > 0 && (len = in.read(buffer, 0, Math.min(buffer.length, left))) != -1) {
				file.write(buffer, 0, len);
				done.addAndGet(part, len);
				left -= len;
			}
			in.close();
		} finally {
			file.close();
			conn.disconnect();
		}
	}

	private HttpURLConnection open(String range) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (range != null) {
			conn.setRequestProperty("Range", range);
		}
		return conn;
	}

	private int downloadedSize() {
		int size = 0;
		for (int i = 0; i < done.length(); i++) {
			size += done.get(i);
		}
		return size;
	}

	private void save() {
		StringBuilder value = new StringBuilder().append(fileSize);
		for (int i = 0; i < done.length(); i++) {
			value.append(',').append(done.get(i));
		}
		preferences.edit().putString(downloadUrl, value.toString()).commit();
	}
}
