/*
 * Lists the courses whose stored download status is DOWNLOADING and keeps the rows current from
 * broadcasts sent while downloads run. inite builds one DownLoadingBeen per course, attaches a
 * DownLoadingAdapter and creates the receiver, so it must run before onCreate registers that
 * receiver for the "stop" and "prograss" actions. A stop saves the row's percentage, and a
 * progress report updates the row. Once the downloaded size reaches the maximum, the course is
 * finished instead: its completion is recorded, the row is removed, DownLoadManageActivity is told
 * the new counts, and the zip is unpacked inside the midh folder and then deleted.
 */
package com.galmetra.android.midh.learndata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galmetra.android.midh.BaseActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.CourseService;
import com.galmetra.android.midh.dao.DownloadStatus;
import com.galmetra.android.midh.dao.OrderBy;
import com.galmetra.android.midh.dao.ProductDAO;
import com.galmetra.android.midh.dao.impl.ProductDAOImpl;
import com.galmetra.android.midh.model.Course;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;

public class DownLoadingActivity extends BaseActivity {

	/**
	 * Rows for the adapter, looked up by course id through getPosition. The receiver changes and
	 * removes entries and hands the same list back to the adapter.
	 */
	ArrayList<DownLoadingBeen> arr;
	DownLoadingAdapter adapter;
	
	private FinalDb fb;
	
	private FinalHttp fh;
	
	private FinalBitmap fmap;
	
	BroadcastReceiver mReceiver;
	
	private LinearLayout nodownloadlayout;
	
	private ProductDAO productDAO;
	
	private TextView downing_text;
	private TextView hint_text;
	
	private DisplayImageOptions options;

	private ListView downing_listview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadingactivitylayout);
		
		findviewbyid();
		inite();
		setlisner();
		
		IntentFilter filter=new IntentFilter();
		filter.addAction("stop");
		filter.addAction("prograss");
		registerReceiver(mReceiver, filter);
	}

	public void findviewbyid(){
		downing_listview=(ListView)findViewById(R.id.learningdata_download_listvewid);
		nodownloadlayout=(LinearLayout)findViewById(R.id.learningdata_nodownloadlayoutid);
		hint_text=(TextView)findViewById(R.id.laerningdata_downing_hinttextid);
		
		// downing_text belongs to a view tree that this activity inflates with no parent and does
		// not attach.
		View view=LayoutInflater.from(this).inflate(R.layout.learningdata_downloadmanagelayout, null);
		downing_text=(TextView)view.findViewById(R.id.learningdata_downloadmanage_donwloadingtextid);
	}
	@Override
	protected void onStop() {
		// Stops the inherited imageLoader's pending work when the screen leaves view.
		imageLoader.stop();
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		// mReceiver stays null when inite finds no downloads, so it is unregistered only if it was
		// made.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
	public void inite() {
		fmap = FinalBitmap.create(this);
		productDAO=new ProductDAOImpl(this);

		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.produc_cover)
				.showImageForEmptyUri(R.drawable.produc_cover).cacheInMemory()
				.cacheOnDisc().build();
		// Only the DOWNLOADING status is set on this Course before it is passed to
		// productDAO.search.
		Course course = new Course();
		course.setDownloadStatus(DownloadStatus.DOWNLOADING.name());
		List<Course> result = productDAO.search(course, OrderBy.NEW, null);

		// 数据来源
				arr=new ArrayList<DownLoadingBeen>();
				for (Course co : result) {
					String file_name;
					DownLoadingBeen been=new DownLoadingBeen();
					// Every row starts in state "3". The receiver later sets "0" on stop and "1"
					// while progress arrives.
					been.setDownload_state("3");
					
					
					been.setTitle(co.getName());
					
					file_name = co.getFileName();
					// A URL keeps only the text after courseinfo/, and then the last four
					// characters are cut off: …/courseinfo/abc.zip becomes abc.zip and then abc.
					if(file_name.startsWith("http:")){
						file_name=file_name.split("courseinfo/")[1];
					}
					
					been.setFile_name(file_name.subSequence(0, file_name.length()-4).toString());
					been.setCourse_id(co.getCourseId());
					been.setDownload_url(co.getDownloadUrl());
					been.setFile_size(String.valueOf(co.getFileSize()));
					//img_url
					been.setImg_url(co.getThumbnail());
					
					been.setDownloading_rate(co.getPercent());
					
					arr.add(been);
				}
					
		// With no rows, the list is hidden and the empty-state layout and hint are shown instead.
		if (arr.size() != 0 && arr != null) {
			nodownloadlayout.setVisibility(View.GONE);
					adapter = new DownLoadingAdapter(this, arr,productDAO,fmap,downing_text,options,imageLoader);

					downing_listview.setAdapter(adapter);
					
					
		 // Made once: the receiver registered in onCreate also serves a list built again.
		 if (mReceiver == null) mReceiver=new BroadcastReceiver() {
			

			@Override
			public void onReceive(Context context, Intent intent) {
				final String action=intent.getAction();
				// The corserid extra picks the row. A result of -1 means no row has that id, and
				// the broadcast changes nothing.
				final String corse_id=intent.getStringExtra("corserid");
				int position=getPosition(corse_id);

					if(action.equals("stop")){
		
						if(position!=-1){    
							arr.get(position).setDownload_state("0");
						adapter.setArr(arr);
						adapter.notifyDataSetChanged();
						
						// Saves the percentage as an int: 300 of 1200 gives (float)300/1200*100 =
						// 25. The float cast keeps the division from truncating to 0.
						int result=(int)((float)arr.get(position).getDownload_size()/arr.get(position).getMax()*100);
						productDAO.updateDownloadPercent(corse_id, result);
						}	
						}else if(action.equals("prograss")){
						

						// Both extras default to 0, so a broadcast carrying neither size nor max
						// meets downloaded_size >= max and is handled as finished.
						int downloaded_size=intent.getIntExtra("download_prograss", 0);
							int max=intent.getIntExtra("max", 0);
							String file_name=intent.getStringExtra("zip_name");

						if(position!=-1){
						
							if(downloaded_size>=max){
								
								// Runs on a new thread so the call stays off the main thread,
								// which runs onReceive for this registration.
								new Thread(new Runnable() {
									
									@Override
									public void run() {
										ServiceFactory.getService(CourseService.class).addCourseDownloadCount(corse_id);
									}
								}).start();	
								productDAO.updateDownloadPercent(corse_id, 100.0F);
								
							  	Intent inten_sizebrodcast=new Intent("delete_downloading_size--");
								context.sendBroadcast(inten_sizebrodcast);	
								
								// Removing a row shifts the later ones down, which is why each
								// broadcast looks its row up by id.
								arr.remove(position);

								adapter.setArr(arr);
								adapter.notifyDataSetChanged();

								// The static handler gets message 1 with the remaining downloading
								// count and message 2 with the count of COMPLETE courses, both as
								// strings.
								DownLoadManageActivity.handler.sendMessage(DownLoadManageActivity.handler.obtainMessage(1, String.valueOf(arr.size())));
	
								Course coursed = new Course();
								coursed.setDownloadStatus(DownloadStatus.COMPLETE.name());
								List<Course> result = productDAO.search(coursed, OrderBy.NEW, null);
								
								DownLoadManageActivity.handler.sendMessage(DownLoadManageActivity.handler.obtainMessage(2, String.valueOf(result.size())));
								// the folder is named after the zip without its 4-character extension
								String zipPath=Environment.getExternalStorageDirectory()+"/midh/"+file_name;
								String doucu_name = file_name.subSequence(0, file_name.length()-4).toString();
								String folderPath=Environment.getExternalStorageDirectory()+"/midh/"+doucu_name;
									try {
										File baseDir = new File(Environment.getExternalStorageDirectory()+"/midh");
										File zip = new File(zipPath);
										// A zip_name that climbs out with .. fails either check,
										// and then nothing is unpacked or deleted.
										if (isInsideFolder(zip, baseDir) && isInsideFolder(new File(folderPath), baseDir)) {
											upZipFile(zip, folderPath);
											// The zip is deleted only when unpacking ends without
											// an exception, because an exception jumps to the
											// catch blocks.
											deleteFile(zip);
										}
										} catch (ZipException e) {
										e.printStackTrace();
										} catch (IOException e) {
										e.printStackTrace();
										}
							 
								}else{
									// A running download sets state "1", resets the rate to 0 and
									// stores the raw size and max from the broadcast.
									arr.get(position).setDownload_state("1");
									arr.get(position).setDownloading_rate(0);
									arr.get(position).setMax(max);
									arr.get(position).setDownload_size(downloaded_size);
									
									adapter.setArr(arr);
									
									imageLoader.stop();
									adapter.notifyDataSetChanged();
																								
									}
							
							
						}
						
						}

	}
		};
	
	
		} else {
					downing_listview.setVisibility(View.GONE);
					nodownloadlayout.setVisibility(View.VISIBLE);
					hint_text.setText("暂无下载中资料");
				
				}
	

		
	}

	
	public void setlisner() {
		
	

	}
	/**
	 * Extracts every entry of zipFile under folderPath, making the folder first if needed.
	 * Exceptions from opening or reading the archive pass to the caller.
	 */
	public void upZipFile(File zipFile, String folderPath)
			throws ZipException, IOException {
			File desDir = new File(folderPath);
			if (!desDir.exists()) {
			desDir.mkdirs();
			}
			ZipFile zf = new ZipFile(zipFile);
			try {
			Enumeration<?> entries = zf.entries();
			while (entries.hasMoreElements()) {
			ZipEntry entry = ((ZipEntry) entries.nextElement());
			InputStream in = zf.getInputStream(entry);
			
		// The entry's name as the zip gives it, already decoded.
		String str=folderPath + File.separator +entry.getName();
		
		
			Log.i("路径", str);
			File desFile = new File(str);
			// 跳过解压目录之外的条目
			if (!desFile.getCanonicalPath().startsWith(desDir.getCanonicalPath() + File.separator)) {
			in.close();
			continue;
			}
			// A directory entry is made as a folder, for the entries inside it.
			if (entry.isDirectory()) {
			desFile.mkdirs();
			in.close();
			continue;
			}
			// Parent folders are made here because an entry's folders may come later in the
			// archive, or not at all.
			if (!desFile.exists()) {
			File fileParentDir = desFile.getParentFile();  
	
	
			if (!fileParentDir.exists()) {
			fileParentDir.mkdirs();  
			}
			desFile.createNewFile();  
			}
			OutputStream out = new FileOutputStream(desFile);
			try {
			byte buffer[] = new byte[1024];
			int realLength;
			// read returns -1 at the end of the entry, which ends the loop, and each write copies
			// only the bytes actually read.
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
	 * Removes a file, or empties a directory recursively and then removes it. The unzip path
	 * passes it the downloaded zip, which is a plain file.
	 */
	public void deleteFile(File file){
		 if(file.exists()){
		    if(file.isFile()){
		     file.delete();
		    }else if(file.isDirectory()){
		     File files[] = file.listFiles();
		     for(int i = 0; i < files.length; i++){
		      this.deleteFile(files[i]);
		     }
		    }
		    file.delete();
		  }
		 }
	private boolean isInsideFolder(File file, File folder) throws IOException {
		// Canonical paths resolve .. and links first. The appended separator means neither the
		// folder itself nor a sibling sharing its prefix counts: with folder /x/midh, /x/midh/a
		// passes, but /x/midh and /x/midh2 fail.
		return file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
	}

	/**
	 * Linear search that returns the index of the first row with this course id, or -1. courseId
	 * must not be null, because equals is called on it.
	 */
	private int getPosition(String courseId) {
		int size = arr.size();
		for (int i = 0; i < size; i++) {
			DownLoadingBeen been = arr.get(i);
			if (courseId.equals(been.getCourse_id())) {
				return i;
			}
		}
		return -1;
	}
	
}
