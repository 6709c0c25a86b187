/*
 * Collects a username and email, checks them locally, and on a button tap asks the LoginService
 * for an auth code on a background thread. The worker thread stores the returned userId or the
 * exception message in fields, then posts message 2 or 1 to a Handler on the main thread. That
 * handler either shows the error as a toast, or opens ResetPasswordActivity with the userId and
 * finishes this screen. Tapping the back icon just finishes.
 */
package com.galmetra.android.midh.seting;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galmetra.android.midh.AllActivitys;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.LoginService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindPasswordActivity extends Activity {
	private EditText ueserEditText;
	private EditText emailEditText;
	private Button nextButton;
	private String messageString;
	private ImageView backImageView;
	private String username;
	private String email;
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		init();
		registerListeners();
		// Adds this instance to the shared static AllActivitys.allActivityList.
		AllActivitys.allActivityList.add(this);

	}
	private void init() {
		ueserEditText = (EditText) findViewById(R.id.ueser_name);
		emailEditText = (EditText) findViewById(R.id.find_email);
		nextButton = (Button) findViewById(R.id.next_button);
		backImageView = (ImageView) findViewById(R.id.back);
	}
	private void registerListeners() {
		nextButton.setOnClickListener(mOnClickListener);
		backImageView.setOnClickListener(mOnClickListener);
	}
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.next_button:
				username=ueserEditText.getText().toString();
				email=emailEditText.getText().toString();
				// A request is made only when both fields are non-empty and the email passes
				// emailFormat. Otherwise the chain below picks one toast, and an empty username
				// takes priority over any email problem; for example, username "tom" with email ""
				// shows the empty-email toast.
				if(username.length()!=0&&email.length()!=0&&emailFormat(email)){
					if (checkNetworkInfo()) {
						requestAuthCode();
					} else{
						Toast.makeText(FindPasswordActivity.this, "没有网络！", Toast.LENGTH_SHORT).show();
					}
				}else if(username.length()==0&&email.length()!=0)
					Toast.makeText(FindPasswordActivity.this, "用户名不能为空！",Toast.LENGTH_SHORT).show();
				else if(username.length()==0&&email.length()==0)
					Toast.makeText(FindPasswordActivity.this, "用户名不能为空！",Toast.LENGTH_SHORT).show();
					else if(username.length()!=0&&email.length()==0)
						Toast.makeText(FindPasswordActivity.this, "邮箱不能为空！",Toast.LENGTH_SHORT).show();
						else if(username.length()!=0&&email.length()!=0&&!emailFormat(email))
							Toast.makeText(FindPasswordActivity.this, "邮箱格式不正确！",Toast.LENGTH_SHORT).show();
				
				break;
			case R.id.back:
				FindPasswordActivity.this.finish();
				break;
			}
		}
	};
	//判断网络情况
	public boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// 检查网络连接，如果无网络可用，就不需要进行连网操作等
		// 没有移动网络的设备（如只有wifi的平板）上为null
		android.net.NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo(TYPE_MOBILE) yields null on devices without a mobile radio, so the state
		// is kept as null and simply fails both comparisons below.
		android.net.NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		android.net.NetworkInfo.State wifi = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		// CONNECTING counts as online as well as CONNECTED. Mobile is checked first, so with
		// mobile null and wifi CONNECTING the result is still true.
		if (mobile == android.net.NetworkInfo.State.CONNECTED
				|| mobile == android.net.NetworkInfo.State.CONNECTING) {
			return true;
		} else if (wifi == android.net.NetworkInfo.State.CONNECTED
				|| wifi == android.net.NetworkInfo.State.CONNECTING) {
			return true;
		}
		return false;
	}
	//发送服务器请求
	private void requestAuthCode(){
    	new Thread(new Runnable() {
    			@Override
    			public void run() {
    				try {
    					LoginService login = ServiceFactory
    							.getService(LoginService.class);
    					// The network call runs off the main thread. userId is written before the
    					// message is sent, so the handler reads the value for this request.
    					userId = login.requestForAuthCode(username,email);
    					handler.sendMessage(handler.obtainMessage(2));
    				} catch (Exception e) {
    					messageString=e.getMessage();
    					handler.sendMessage(handler.obtainMessage(1));
    				}
    			}
    		}).start();

	}
	/**
	 * Created on the main thread during field initialisation, so it is bound to the main looper
	 * and its toasts and activity start run on the UI thread. what 1 means the request threw; what
	 * 2 means it succeeded.
	 */
	private Handler handler = new Handler(){
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
			case 1://请求异常
				Toast.makeText(FindPasswordActivity.this,messageString, Toast.LENGTH_SHORT).show();
				break;
			case 2://请求成功
				Intent intent=new Intent();
				intent.setClass(FindPasswordActivity.this, ResetPasswordActivity.class);
				// ResetPasswordActivity reads this under the same "userId" key, so the two key
				// strings must stay in step.
				intent.putExtra("userId", userId);
				startActivity(intent);
				FindPasswordActivity.this.finish();
				break;
			}
			super.handleMessage(msg);
		 }
	};

	//判断邮箱格式
	public static   boolean emailFormat(String email)
	  {
	   boolean tag = true;
	   final String pattern1 = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$" ;
	   final Pattern pattern = Pattern.compile(pattern1);
	   final Matcher mat = pattern.matcher(email);
	    // Because the pattern is anchored with ^ and $, find here behaves like a whole-string
	    // match.
	    if (!mat.find()) {
	    tag = false;
	   }
	      return tag;
	 }
	
}
