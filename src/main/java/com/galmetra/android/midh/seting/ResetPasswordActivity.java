/*
 * Finishes the forgotten-password flow. It takes the userId extra set by FindPasswordActivity,
 * reads an auth code and the new password twice, and after local checks calls
 * LoginService.resetPassword on a background thread. The worker posts what 1 with the exception
 * message, or what 2 on success, to a main-thread Handler; on success it toasts, opens
 * MainActivity and finishes. The back icon starts a fresh FindPasswordActivity and finishes this
 * one.
 */
package com.galmetra.android.midh.seting;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galmetra.android.midh.AllActivitys;
import com.galmetra.android.midh.MainActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.LoginService;

public class ResetPasswordActivity extends Activity {
	private EditText verifiEditText;
	private EditText pswEditText;
	private EditText confirmPswEditText;
	private Button confirmtButton;
	private ImageView backImageView;
	private String userId;
	private String messageString;
	private String newPsw;
	private String confirmPsw;
	private String authCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpassword);
		initData();
		init();
		registerListeners();
		AllActivitys.allActivityList.add(this);
	}

	// 接收参数
	private void initData() {
		// The key must match the one FindPasswordActivity puts. If the extra is absent, userId is
		// null and is passed as null to resetPassword.
		userId = getIntent().getStringExtra("userId");
		System.out.println("tester========" + userId);
	}

	private void init() {
		verifiEditText = (EditText) findViewById(R.id.verificate_edit);
		pswEditText = (EditText) findViewById(R.id.new_psw);
		confirmPswEditText = (EditText) findViewById(R.id.confirm_edit);
		confirmtButton = (Button) findViewById(R.id.confirm_button);
		backImageView = (ImageView) findViewById(R.id.back);
	}

	private void registerListeners() {
		confirmtButton.setOnClickListener(mOnClickListener);
		backImageView.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirm_button:
				newPsw = pswEditText.getText().toString();
				confirmPsw = confirmPswEditText.getText().toString();
				authCode = verifiEditText.getText().toString();
				// A request is made only when all three fields are non-empty, the two passwords
				// are equal by equals, and a network is up. For example, code "123456" with
				// passwords "a1" and "a1" while online calls resetPsw.
				if (authCode.length() != 0 && newPsw.length() != 0
						&& confirmPsw.length() != 0) {
					if (newPsw.equals(confirmPsw) && checkNetworkInfo()) {
						resetPsw();
					} else if (newPsw.equals(confirmPsw)
							&& !checkNetworkInfo()) {
						Toast.makeText(ResetPasswordActivity.this, "没有网络！",
								Toast.LENGTH_SHORT).show();
					} else if (!newPsw.equals(confirmPsw) && checkNetworkInfo()) {
						Toast.makeText(ResetPasswordActivity.this,
								"新密码和确认密码不一致！", Toast.LENGTH_SHORT).show();
					}
				} else if (authCode.length() == 0 && newPsw.length() != 0
						&& confirmPsw.length() != 0) {
					Toast.makeText(ResetPasswordActivity.this, "验证码不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (authCode.length() == 0 && newPsw.length() == 0
						&& confirmPsw.length() == 0) {
					Toast.makeText(ResetPasswordActivity.this, "验证码不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (authCode.length() == 0 && newPsw.length() != 0
						&& confirmPsw.length() == 0) {
					Toast.makeText(ResetPasswordActivity.this, "验证码不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (authCode.length() == 0 && newPsw.length() == 0
						&& confirmPsw.length() != 0) {
					Toast.makeText(ResetPasswordActivity.this, "验证码不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (authCode.length() != 0 && newPsw.length() == 0
						&& confirmPsw.length() != 0) {
					Toast.makeText(ResetPasswordActivity.this, "新密码不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (authCode.length() != 0 && newPsw.length() != 0
						&& confirmPsw.length() == 0) {
					Toast.makeText(ResetPasswordActivity.this, "确认密码不能为空！",
							Toast.LENGTH_SHORT).show();
				} else if (authCode.length() != 0 && newPsw.length() == 0
						&& confirmPsw.length() == 0) {
					Toast.makeText(ResetPasswordActivity.this, "新密码不能为空！",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.back:
				// FindPasswordActivity finishes itself after opening this screen, so a new
				// instance is started rather than relying on the back stack.
				Intent intent = new Intent();
				intent.setClass(ResetPasswordActivity.this,
						FindPasswordActivity.class);
				startActivity(intent);
				ResetPasswordActivity.this.finish();
				break;
			}
		}
	};

	// 判断网络情况
	public boolean checkNetworkInfo() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// 检查网络连接，如果无网络可用，就不需要进行连网操作等
		// 没有移动网络的设备（如只有wifi的平板）上为null
		android.net.NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo(TYPE_MOBILE) is null on devices without mobile data, so a null state
		// fails both comparisons and wifi decides.
		android.net.NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		android.net.NetworkInfo.State wifi = conMan.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		// CONNECTING counts as online as well as CONNECTED. Mobile is tested first, then wifi.
		if (mobile == android.net.NetworkInfo.State.CONNECTED
				|| mobile == android.net.NetworkInfo.State.CONNECTING) {
			return true;
		} else if (wifi == android.net.NetworkInfo.State.CONNECTED
				|| wifi == android.net.NetworkInfo.State.CONNECTING) {
			return true;
		}
		return false;
	}
	
	
	//重置新密码
	private void resetPsw(){
    	new Thread(new Runnable() {
    			@Override
    			public void run() {
    				try {
    					LoginService login = ServiceFactory
    							.getService(LoginService.class);
    					// userId comes from onCreate; authCode and newPsw are the fields written
    					// by the click handler before the thread started.
    					login.resetPassword(userId, authCode, newPsw);
    					handler.sendMessage(handler.obtainMessage(2));
    				} catch (Exception e) {
    					Log.e("resetPsw", "init grid view failed", e);
    					// Logged with its stack trace, then stored before message 1 is sent, so
    					// the handler toasts this failure's message.
    					messageString=e.getMessage();
    					handler.sendMessage(handler.obtainMessage(1));
    				}
    			}
    		}).start();

	}
	//接收线程传来的消息
	private Handler handler = new Handler(){
		 // Runs on the main thread, because the Handler was created there during field
		 // initialisation. what 1 shows the stored error; what 2 reports success and moves on.
		 @Override
		public void handleMessage(Message msg) {
			 switch (msg.what) {
			case 1://请求异常
				Toast.makeText(ResetPasswordActivity.this,messageString, Toast.LENGTH_SHORT).show();
				break;
			case 2://请求成功
				Toast.makeText(ResetPasswordActivity.this, "重置成功！", Toast.LENGTH_SHORT).show();
				Intent intent=new Intent();
				// Success goes on to MainActivity instead of back to the find-password screen,
				// which has already finished itself.
				intent.setClass(ResetPasswordActivity.this, MainActivity.class);
				startActivity(intent);
				ResetPasswordActivity.this.finish();
				break;
			}
			super.handleMessage(msg);
		 }
	};

}
