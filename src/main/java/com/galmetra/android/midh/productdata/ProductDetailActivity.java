/*
 * Shows one downloaded product document as a local HTML page and records how long it stays in
 * front. init reads the fileName, name and courseId extras, turns fileName into a folder name, and
 * loads <external storage>/midh/<folder>/<folder>.html into a WebView that it builds in code and
 * adds to the webViewParent layout. onResume stamps startTime. onPause turns the time since then
 * into seconds, saves it for courseId through StudyRecordDAO, and starts a thread that sends the
 * stored records to StudyRecordService. The back image closes the screen, and the ask button hands
 * the product name to FirstPageActivity.
 */
package com.galmetra.android.midh.productdata;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * @des 文件详情
 */

public class ProductDetailActivity extends Activity {

	private Context context;

	private WebView webView;

	private String fileName;

	private static final String TAG = "ProductDetailActivity";

	private TextView nameTextView;

	private ImageView backImageView;

	private Button askButton;

	private String name;

	private String courseId;

	/**
	 * onResume resets this, and it runs after onCreate, so each onPause measures only the latest
	 * stretch on screen.
	 */
	private long startTime;

	private long pauseTime;

	/**
	 * Whole seconds, truncated: 95,400 ms between resume and pause gives 95.
	 */
	private int studyTime;

	private StudyRecordDAO studyRecordDAO;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_product_detail);
		startTime = System.currentTimeMillis();
		init();
		registerListeners();
		Log.i(TAG, "ONCREATE");
		AllActivitys.allActivityList.add(this);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		enableHardwareAcceleration();
		backImageView = (ImageView) findViewById(R.id.back);
		askButton = (Button) findViewById(R.id.ask);
		nameTextView = (TextView) findViewById(R.id.product_name);
		webView = new WebView(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		Intent intent = getIntent();
		fileName = intent.getStringExtra("fileName");
		name = intent.getStringExtra("name");
		courseId = intent.getStringExtra("courseId");
		nameTextView.setText(name);
		String down = Environment.getExternalStorageDirectory() + "/midh/";
		// Drops the last four characters, so fileName needs at least four or subSequence throws;
		// "docs/intro.zip" becomes "docs/intro".
		String fileWithoutExt = fileName.subSequence(0, fileName.length() - 4).toString();
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		registerForContextMenu(webView);
		webView.requestFocus(View.FOCUS_DOWN);
		// Keeps the text after the last slash: "docs/intro" gives "intro". With no slash,
		// lastIndexOf returns -1, so the whole string is kept.
		String dirStr = fileWithoutExt.substring(fileWithoutExt.lastIndexOf("/") + 1, fileWithoutExt.length());
		webView.loadUrl("file://" + down + dirStr + "/" + dirStr + ".html");
		Log.i(TAG, "file://" + down + dirStr + "/" + dirStr + ".html");
		LinearLayout parent = (LinearLayout) findViewById(R.id.webViewParent);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		webView.setLayoutParams(layoutParams);
		parent.addView(webView);
		// Created last; onPause and the sync thread both read it.
		studyRecordDAO = new StudyRecordDAOImpl(context);
	}

	private void registerListeners() {
		backImageView.setOnClickListener(mOnClickListener);
		askButton.setOnClickListener(mOnClickListener);

	}

	// Enables hardware acceleration through reflection where the flag exists
	private void enableHardwareAcceleration() {
		Integer flag = Integer.valueOf(0);

		// The flag is looked up at run time; if the class or field lookup throws, the catch only
		// logs and the window flags stay unchanged.
		try {

			Class layoutParamsClass = Class
					.forName("android.view.WindowManager$LayoutParams");

			Field flagField = layoutParamsClass
					.getDeclaredField("FLAG_HARDWARE_ACCELERATED");

			if (flagField != null) {
				flag = (Integer) flagField.get(layoutParamsClass.newInstance());
				getWindow().setFlags(flag, flag);
				return;
			}
		} catch (Exception e) {
			Log.i("dsd", "无此属性");
		}
	}

	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.i(TAG, "v " + v.getId());
			switch (v.getId()) {
			case R.id.back:
				ProductDetailActivity.this.finish();
				break;
			case R.id.ask:
				Log.i(TAG, "111");
				Intent intent = new Intent();
				// Sets this shared static field before the launch, while CATEGORYNAME and TYPE
				// carry the product to ask about.
				FirstPageActivity.appIndex = 4;
				intent.setClass(ProductDetailActivity.this, FirstPageActivity.class);
				intent.putExtra("CATEGORYNAME", name);
				intent.putExtra("TYPE", QaCategoryType.PRODUCT.toString());
				startActivity(intent);
				// Finishing still runs onPause, so the time spent here is saved before leaving.
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		pauseTime = System.currentTimeMillis();
		// Milliseconds since the last resume, divided by 1000 and cast to int.
		studyTime = (int) ((pauseTime - startTime) / 1000);
		studyRecordDAO.saveStudyRecord(courseId, studyTime);
		studyService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTime = System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "ONDESTORY");
		super.onDestroy();
		this.webView.removeAllViews();
		if (this.webView != null) {
			this.webView.setVisibility(View.GONE);
			this.webView.destroy();
		}
	}

	private void studyService() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					StudyRecordService service = ServiceFactory
							.getService(StudyRecordService.class);
					// Sends whatever queryAll returns, not only this course's record; any
					// exception is caught and dropped, so a failed sync does not reach the screen.
					service.synRecord(studyRecordDAO.queryAll());
				} catch (Exception e) {
				}

			}
		}).start();

	}
}
