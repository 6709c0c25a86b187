/*
 * Lets a signed-in user change their password. Three fields are checked locally, then
 * LoginService.updatePassword runs on a background thread with the static MainActivity.userId. The
 * worker stores any exception message in a field and posts what 1 (failure) or 2 (success) to a
 * main-thread Handler, which toasts the error, or toasts success and finishes. Every exit path
 * (back icon, back key and success) sets the shared FirstPageActivity.appIndex to 8 before
 * leaving.
 */
package com.galmetra.android.midh.seting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galmetra.android.midh.AllActivitys;
import com.galmetra.android.midh.FirstPageActivity;
import com.galmetra.android.midh.MainActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.LoginService;
import com.galmetra.android.midh.util.NetWorkInfo;

public class ModifyPasswordActivity extends Activity {
	private EditText pwdEditText;
	private EditText inputEditText;
	private EditText confirmEditText;
	private Button confirmtButton;
	private ImageView backImageView;
	private String oldPsw;
	private String newPsw;
	private String confirmPsw;
	private LoginService login;
	private String messageString;
	NetWorkInfo netWorkInfo;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context must be set before init, because init passes it to the NetWorkInfo constructor.
		context=this;
		setContentView(R.layout.activity_moditypwd);
		init();
		registerListeners();
		AllActivitys.allActivityList.add(this);
	}
	private void init() {
		pwdEditText = (EditText) findViewById(R.id.old_paswrd);
		inputEditText = (EditText) findViewById(R.id.input_psw);
		confirmEditText = (EditText) findViewById(R.id.confirm_psw);
		confirmtButton = (Button) findViewById(R.id.confirm_button);
		backImageView = (ImageView) findViewById(R.id.back);
		netWorkInfo=new NetWorkInfo(context);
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
				oldPsw=pwdEditText.getText().toString();
				newPsw=inputEditText.getText().toString();
				confirmPsw=confirmEditText.getText().toString();
				// The network check runs only after all three fields are non-empty. The new and
				// confirm passwords are compared with equals, so case and trailing spaces count;
				// "abc" and "abc " do not match.
				if(oldPsw.length()!=0&&newPsw.length()!=0&&confirmPsw.length()!=0){
					if(newPsw.equals(confirmPsw)&& netWorkInfo.checkNetworkInfo()){
						updatePassword();
					}else if(newPsw.equals(confirmPsw)&& !netWorkInfo.checkNetworkInfo()){
						Toast.makeText(ModifyPasswordActivity.this, "没有网络！", Toast.LENGTH_SHORT).show();
					}else if(!newPsw.equals(confirmPsw)&& netWorkInfo.checkNetworkInfo()){
						Toast.makeText(ModifyPasswordActivity.this, "新密码和确认密码不一致！", Toast.LENGTH_SHORT).show();
					}
				}else if(oldPsw.length()==0&&newPsw.length()!=0&&confirmPsw.length()!=0){
					Toast.makeText(ModifyPasswordActivity.this, "原密码不能为空！", Toast.LENGTH_SHORT).show();
				}else if(oldPsw.length()==0&&newPsw.length()==0&&confirmPsw.length()==0){
					Toast.makeText(ModifyPasswordActivity.this, "原密码不能为空！", Toast.LENGTH_SHORT).show();
				}else if(oldPsw.length()==0&&newPsw.length()!=0&&confirmPsw.length()==0){
					Toast.makeText(ModifyPasswordActivity.this, "原密码不能为空！", Toast.LENGTH_SHORT).show();
				}else if(oldPsw.length()==0&&newPsw.length()==0&&confirmPsw.length()!=0){
					Toast.makeText(ModifyPasswordActivity.this, "原密码不能为空！", Toast.LENGTH_SHORT).show();
				}else if(oldPsw.length()!=0&&newPsw.length()==0&&confirmPsw.length()!=0){
					Toast.makeText(ModifyPasswordActivity.this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
				}else if(oldPsw.length()!=0&&newPsw.length()!=0&&confirmPsw.length()==0){
					Toast.makeText(ModifyPasswordActivity.this, "确认密码不能为空！", Toast.LENGTH_SHORT).show();
				}else if(oldPsw.length()!=0&&newPsw.length()==0&&confirmPsw.length()==0){
					Toast.makeText(ModifyPasswordActivity.this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.back:
				// Written before finish, the same as on the success and back-key paths.
				FirstPageActivity.appIndex=8;
				ModifyPasswordActivity.this.finish();
				
				break;
			}
		}
	};
	
   private void updatePassword(){
    	new Thread(new Runnable() {
    			@Override
    			public void run() {
    				try {
    					// The service is fetched on the worker thread and kept in the login field.
    					// oldPsw and newPsw are read from the fields last written by the click
    					// handler.
    					login = ServiceFactory
    							.getService(LoginService.class);
    					// The user id comes from the static MainActivity.userId rather than from
    					// an intent extra, so it must already be set when this screen runs.
    					String userId = MainActivity.userId;
    					login.updatePassword(userId, oldPsw, newPsw);
    					handler.sendMessage(handler.obtainMessage(2));
    				} catch (Exception e) {
						messageString = e.getMessage();
    					handler.sendMessage(handler.obtainMessage(1));
    				}
    			}
    		}).start();
	}
    
    /**
     * Created on the main thread at field initialisation, so handleMessage runs on the UI thread.
     * messageString is written by the worker before message 1 is sent, so the toast shows this
     * failure's text.
     */
    private Handler handler = new Handler(){
    	
    	 @Override
    	public void handleMessage(Message msg) {
    		 switch (msg.what) {
			case 1://请求异常
				Toast.makeText(ModifyPasswordActivity.this,messageString, Toast.LENGTH_SHORT).show();
				break;
			case 2://请求成功
				Toast.makeText(ModifyPasswordActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
				FirstPageActivity.appIndex=8;
				ModifyPasswordActivity.this.finish();
				break;
			}
    		super.handleMessage(msg);
    	}
    };
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key changes appIndex. The event is still passed to super, so the default
		// back handling runs.
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			FirstPageActivity.appIndex=8;
		}
		return super.onKeyDown(keyCode, event);
	}
}
