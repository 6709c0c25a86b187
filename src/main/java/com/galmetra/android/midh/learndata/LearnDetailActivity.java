/*
 * Shows a downloaded course's HTML page from external storage in a WebView and keeps a per-course
 * study-time record. onCreate stamps the start time and builds the view, and onResume restarts the
 * clock. Each onPause turns the elapsed seconds into a saved record, then pushes every stored
 * record to the server on a background thread. The ask button hands the course name to
 * FirstPageActivity, and onDestroy tears the WebView down.
 */
package com.galmetra.android.midh.learndata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmetra.android.midh.AllActivitys;
import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.StudyRecordService;
import com.galmetra.android.midh.dao.StudyRecordDAO;
import com.galmetra.android.midh.dao.impl.StudyRecordDAOImpl;
import com.galmetra.android.midh.qa.constant.QaCategoryType;

import java.lang.reflect.Field;

public class LearnDetailActivity extends Activity {

	private ImageView backImageView;
	private Button askButton;
	private Context context;
	private TextView nameTextView;
	private String fileName;
	private String name;
	private WebView webView;
	private String courseId;
	private long startTime;
	private long pauseTime;
	
	private int studyTime; // 学习记录的时长
	private static final String TAG= "LearnDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_product_detail);
		// Timing starts here and again in each onResume; onPause measures from whichever happened
		// last.
		startTime=System.currentTimeMillis();
		init();
		registerListeners();
		Log.i(TAG, "ONCREATE");
		AllActivitys.allActivityList.add(this);
	}

	private void init() {
		enableHardwareAcceleration();
		backImageView = (ImageView) findViewById(R.id.back);
		askButton = (Button) findViewById(R.id.ask);
		nameTextView = (TextView) findViewById(R.id.product_name);
		// The WebView is created in code rather than taken from the layout; the end of init
		// attaches it to the webViewParent container.
		webView=new WebView(this);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 支持js
		Intent intent = this.getIntent();
		fileName = intent.getStringExtra("fileName");
		name = intent.getStringExtra("name");
		courseId = intent.getStringExtra("courseId");
		
		nameTextView.setText(name);
        String path = Environment.getExternalStorageDirectory() + "/midh/";
		// Drops the last four characters of fileName, so fileName must be non-null and at least
		// four characters long. For example, "courses/lesson1.zip" becomes "courses/lesson1".
		String file_name=fileName.subSequence(0, fileName.length()-4).toString();
		
		//设置支持缩放功能  
       webView.getSettings().setSupportZoom(true);  
        //这句话设置，支持缩放功能  
       webView.getSettings().setBuiltInZoomControls(true);  
     //设置支持中文和英文  
       webView.getSettings().setDefaultTextEncodingName("utf-8");  
         //设置支持缩放  
       webView.getSettings().setBuiltInZoomControls(true);  
       //设置网页可以获取焦点  
        webView.setFocusable(true);  
      //设置焦点以内的焦点  
        webView.setFocusableInTouchMode(true);  
      //表示支持屏幕放大  
        webSettings.setUseWideViewPort(true);  
      //表示为手机自动适应屏幕  
        webSettings.setLoadWithOverviewMode(true);  
       registerForContextMenu(webView);  
       webView.requestFocus(View.FOCUS_DOWN);
       // The part after the last "/" names both the folder and the page. Continuing the example,
       // "lesson1" loads <external storage>/midh/lesson1/lesson1.html.
       String dirStr = file_name.substring(file_name.lastIndexOf("/") + 1, file_name.length());
       webView.loadUrl("file://" + path + dirStr + "/" + dirStr + ".html");  
       Log.i(TAG, "file://" + path + dirStr + "/" + dirStr + ".html");
       LinearLayout webAllView=(LinearLayout) findViewById(R.id.webViewParent);
       LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
			   		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
       webView.setLayoutParams(lp);
       webAllView.addView(webView);
       studyRecordDAO = new StudyRecordDAOImpl(context);
	}
	private StudyRecordDAO studyRecordDAO;// 学习记录的dao
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.ask:
				Log.i(TAG, "111");
				Intent intent = new Intent();
				// Sets the static index that FirstPageActivity reads, then passes the course name
				// and the STUDY category. This screen finishes so that Back does not return to it.
				FirstPageActivity.appIndex = 4;
				intent.setClass(LearnDetailActivity.this, FirstPageActivity.class);// 跳转
				// 传输的数据为知识的名字
				intent.putExtra("CATEGORYNAME", name);
				intent.putExtra("TYPE", QaCategoryType.STUDY.toString());
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	private void registerListeners() {
		backImageView.setOnClickListener(mOnClickListener);
		askButton.setOnClickListener(mOnClickListener);
	}
	
	/**
	 * 通过反射开启硬件加速（若该属性存在）
	 */
	private void enableHardwareAcceleration() {

		try {
			Integer mFlagHardwareAccelerated = 0;
			// Reads FLAG_HARDWARE_ACCELERATED by reflection. If the platform lacks the constant,
			// the exception is caught and the window is left unchanged.
			Class clzz = Class.forName("android.view.WindowManager$LayoutParams");
			Field mFieldFlagHardwareAccelerated = clzz
					.getDeclaredField("FLAG_HARDWARE_ACCELERATED");
			if (mFieldFlagHardwareAccelerated != null) {
				mFlagHardwareAccelerated = (Integer) mFieldFlagHardwareAccelerated
						.get(clzz.newInstance());
				// The same value serves as both the flags and the mask, so only that bit is set.
				getWindow().setFlags(mFlagHardwareAccelerated,
						mFlagHardwareAccelerated);
			}
		} catch (Exception e) {
			Log.i("dsd", "无此属性");
		}
	}
	/**
	 * 页面暂停时保存学习记录
	 */
	@Override
	protected void onPause(){
		super.onPause();
		pauseTime=System.currentTimeMillis();
		// Elapsed milliseconds become whole seconds; for example, 95,400 ms gives 95.
		studyTime = (int)((pauseTime-startTime) / 1000);
		// The save finishes before the upload thread starts, so queryAll in that thread runs after
		// this record is written.
		studyRecordDAO.saveStudyRecord(courseId,studyTime);
		// 数据上传到服务器
		studyService();
	}
	@Override
	protected void onResume(){
		super.onResume();
		startTime=System.currentTimeMillis();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		webView.removeAllViews();
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.destroy();
		} 
	}
	/**
	 * 保存学习记录后，上传服务器
	 */
	private void studyService(){
		// The upload runs off the UI thread, and any exception it throws is caught and ignored.
		new Thread(new Runnable(){
			public void run(){
				try{
					StudyRecordService studyRecordService = ServiceFactory
							.getService(StudyRecordService.class);
					// 将本地所有学习记录更新服务器
					studyRecordService.synRecord(studyRecordDAO.queryAll());
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
}
