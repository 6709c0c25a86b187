/*
 * Shows the page named by the "url" intent extra in a WebView that is created in code, with
 * JavaScript, zoom and wide-viewport settings turned on. The page is loaded only when NetWorkInfo
 * reports a connection; otherwise a toast is shown and the view stays blank. The back button sets
 * the home module in FirstPageActivity, starts it and finishes this screen, and onDestroy destroys
 * the WebView.
 */
package com.galmetra.android.midh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galmetra.android.midh.util.NetWorkInfo;

import java.lang.reflect.Field;

/**
 * @Title: FirstPageDetailActivity.java 
 * @Package com.galmetra.android.midh 
 * @Description: 点击“关于”的详情页面
 */
public class FirstPageDetailActivity extends Activity {

	private static final String TAG = "FirstPageDetailActivity"; 
	private Context context;
	private ImageView backImageView;
	private WebView webView;
	private String url;
	NetWorkInfo netWorkInfo;

	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout and the WebView are created.
		setConfigCallback((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		context = this;
		this.setContentView(R.layout.activity_firstpage_detail);
		init();		
		registerListeners();	
	}

	private void init() {
		enableHardwareAcceleration();
		backImageView = (ImageView)findViewById(R.id.firstpage_detail_back);
		// Built with the activity as its context rather than inflated, and attached to
		// webViewParent at the end of init.
		webView = new WebView(this);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		url = getIntent().getStringExtra("url");
	    webView.getSettings().setSupportZoom(true);  
	    webView.getSettings().setBuiltInZoomControls(true);
	    webView.getSettings().setDefaultTextEncodingName("utf-8");
	    webView.getSettings().setBuiltInZoomControls(true);   //设置显示缩放按钮
	    webView.setFocusable(true);
	    webView.setFocusableInTouchMode(true);
	    webSettings.setUseWideViewPort(true);
	    webSettings.setLoadWithOverviewMode(true);
	    registerForContextMenu(webView);
	    webView.requestFocus(View.FOCUS_DOWN);
	    netWorkInfo = new NetWorkInfo(context);
	    if (netWorkInfo.checkNetworkInfo()) {
		    webView.loadUrl(url);
		} else {
			Toast.makeText(context, "没有网络！", Toast.LENGTH_SHORT)
			.show();
		}
	    LinearLayout parent = (LinearLayout) findViewById(R.id.webViewParent);
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    webView.setLayoutParams(layoutParams);
	    parent.addView(webView);
	    
	}
	
	private void registerListeners() {
		backImageView.setOnClickListener(mOnClickListener);		
	}
	
	
	   /**
	    * Follows the private field chain mWebViewCore, mBrowserFrame and then the static
	    * sConfigCallback; if that callback exists, its mWindowManager is set to the given window
	    * manager, here the application's. Any missing field throws and is only logged, so where
	    * these fields do not exist this does nothing.
	    */
	   public void setConfigCallback(WindowManager windowmanager) {
	        try {
	            Field field = WebView.class.getDeclaredField("mWebViewCore");
	            field = field.getType().getDeclaredField("mBrowserFrame");
	            field = field.getType().getDeclaredField("sConfigCallback");
	            field.setAccessible(true);
	            Object obj = field.get(null);

	            if (obj == null) {
	                return;
	            }

	            field = field.getType().getDeclaredField("mWindowManager");
	            field.setAccessible(true);
	            field.set(obj, windowmanager);

	        } catch (Exception e) {
	            Log.i("ProductDetailActivity", "优化无效");
	        }
	    }
	   
	   private void enableHardwareAcceleration() {
		   try {
	            // The flag is read by reflection, so a missing field is caught and logged and the
	            // screen carries on; when found, its value is used as both the flags and the mask
	            // on the window.
	            Class<?> clas = Class.forName("android.view.WindowManager$LayoutParams");
	            Field field = clas.getDeclaredField("FLAG_HARDWARE_ACCELERATED");
	            if (field != null)
	            {
	                Integer flagHardwareAccelerated = (Integer) field.get(clas.newInstance());
	                getWindow().setFlags(flagHardwareAccelerated, flagHardwareAccelerated);
	            }

	        } catch (Exception e) {
	            Log.i("dsd", "无此属性");
	        }
		}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.removeAllViews();
		if(webView != null){
			webView.setVisibility(View.GONE);
			webView.destroy();  
		}
	}

	private View.OnClickListener mOnClickListener
	   = new View.OnClickListener()
		{		    			
		public void onClick(View view)
		{
			
			switch (view.getId()) {
			case R.id.firstpage_detail_back:
				Intent intent = new Intent();
				// Sets the home module before starting FirstPageActivity, so it opens on page 1.
				FirstPageActivity.appIndex = 1;
				intent.setClass(FirstPageDetailActivity.this, FirstPageActivity.class);
			    FirstPageDetailActivity.this.startActivity(intent);
			    FirstPageDetailActivity.this.finish();
				break;
			
			default:
				break;
			}	
		}		
		};
	

}
