/*
 * Login screen: onCreate looks up the fields, fills in the last saved user name and reads the
 * local counts of unsubmitted exams and surveys before setting the listeners. With a network, a
 * worker thread calls LoginService and reports to the handler han with what 100 on success or what
 * 1 carrying the error text. Without one, the input is matched against a name and an MD5 hash kept
 * in the "midh" preferences. Success saves the hash and opens FirstPageActivity with appIndex 1.
 * It then starts a study-record download and push registration, and finishes this activity. The
 * static user fields carry the logged-in user to other screens.
 */
package com.galmetra.android.midh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galmetra.android.midh.api.LoginService;
import com.galmetra.android.midh.api.StudyRecordService;
import com.galmetra.android.midh.dao.impl.ExamDAOImpl;
import com.galmetra.android.midh.dao.impl.LoginLogDAOImpl;
import com.galmetra.android.midh.dao.impl.ResearchDAOImpl;
import com.galmetra.android.midh.model.LoginLog;
import com.galmetra.android.midh.model.User;
import com.galmetra.android.midh.seting.FindPasswordActivity;
import com.galmetra.android.midh.util.MD5Generator;
import com.galmetra.android.midh.widget.LoadingDialog;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class MainActivity extends Activity 
{
	/**
	 * Set on the login worker thread before success is posted, so they are filled in by the time
	 * FirstPageActivity starts.
	 */
	public static String userId;
	public static String userName;
	public static String nickName;
	public static String password;
	public  static String userImg;
	private EditText user_edit;
	private EditText pass_edite;
	private Button login_button;
	/**
	 * Trimmed input kept from the click, so the success handler builds the saved hash from the
	 * same values that were sent.
	 */
	private String username;
	private String pass;
	private TextView forget_password_text;
	private LoadingDialog mDialog ;
	 private  ExamDAOImpl examdaoimp;
	 private ResearchDAOImpl researchdao;
	 /**
	  * Read once in inite(), so the reminder after login reflects the counts at the time this
	  * screen was created.
	  */
	 private int count_examp;
	 private int count_reserach;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		AllActivitys.allActivityList.add(this);
		mDialog =new LoadingDialog(this, R.style.dialog);
		// The order matters: inite() and setlistner() both use the views found here, and inite()
		// also creates the login log DAO the login thread needs.
		findviewbyid();
		inite();
		setlistner();
	}

	
	
	
	
	/**
	 *控件设置监听器
	 */
	public void setlistner()
	{
		login_button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
			   username=user_edit.getText().toString().trim();
			   pass=pass_edite.getText().toString().trim();
				
				// Input that is empty after trimming shows a prompt instead of trying to log in.
				if(!username.equals("")&&!pass.equals(""))
				{
					if(checkNetworkInfo())
					{
						mDialog.show();
						new Thread(new Runnable() 
						{
							public void run() 
							{
								try 
								{
									LoginService login = ServiceFactory.getService(LoginService.class);
									// The period from the local login log is sent along with the
									// credentials.
									long period=getUserLastLoginPeriod(username);
									User user=login.login(username,pass,period);
									loginLogDAOImpl.setUser(user);
									userName = user.getUserName();
									userImg = user.getAvatar();
									userId = user.getUserId();
									nickName = user.getNickName();
									password=pass;
									han.sendMessage(han.obtainMessage(100));
								}
								catch (Exception e)
								{
									System.out.println("e.getMessage()=="+e.getMessage());
									// The payload is never null, because the handler calls
									// startsWith on it; toString() is used when the exception has
									// no message.
									han.sendMessage(han.obtainMessage(1, e.getMessage() != null ? e.getMessage() : e.toString()));
								}
							}
						}).start();
					}
					else
					{
						
						// Offline path, the same check as matchesSavedLogin(): the typed name must
						// equal the saved one, and the MD5 of the saved name plus the typed
						// password must equal the stored hash. Example: with saved name "amy" and
						// typed password "pw", login succeeds only if getHexMD5("amypw") equals
						// the stored value.
						SharedPreferences read_preferences=getSharedPreferences("midh", Context.MODE_PRIVATE);
						String user_name=read_preferences.getString("user_name", "");
						String password=read_preferences.getString("password", "");
						
						if(user_edit.getText().toString().equals(user_name)&&MD5Generator.getHexMD5(user_name+pass_edite.getText().toString()).equals(password))
						{
							FirstPageActivity.appIndex = 1;
							Intent in=new Intent();
							in.setClass(MainActivity.this, FirstPageActivity.class);
							startActivity(in);
						}
						else
						{
							Toast.makeText(MainActivity.this, "用户名密码有误或网络出现异常!", Toast.LENGTH_SHORT).show();
						}
						
					}
				}
				else
				{
					Toast.makeText(MainActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
				}
			}
		});

		forget_password_text.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent in=new Intent();
				in.setClass(MainActivity.this, FindPasswordActivity.class);
				startActivity(in);
			}
		});
	}
	
	
	LoginLogDAOImpl loginLogDAOImpl;
	/**
	 * 初始化数据
	 */
	public void inite() 
	{
		SharedPreferences read_preferences=getSharedPreferences("midh", Context.MODE_PRIVATE);
		String user_name=read_preferences.getString("user_name", "");
		user_edit.setText(user_name);
	   loginLogDAOImpl = new LoginLogDAOImpl(this);
	   examdaoimp = new ExamDAOImpl(this);
	   researchdao = new ResearchDAOImpl(this);
	   count_examp = examdaoimp.loadClientSubmitExamCount();
	   count_reserach = researchdao.loadClientSubmitResearchCount();
	}
	
	

	/**
	 * Runs on the UI thread that created the activity, so the dialog, toasts and navigation happen
	 * here and not on the login thread.
	 */
	Handler han=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			if(msg.what==1)
			{
				if(mDialog.isShowing())
				{
					mDialog.dismiss();
				}
			    String message=(String) msg.obj;
				// Error text starting with "I/O" or "404" is treated as an unreachable network, so
				// the saved login is tried before giving up; text starting with "500" is reported
				// as a server error, and any other text is shown as is.
				if(message.startsWith("I/O")||message.startsWith("404"))
				{
					
					if(matchesSavedLogin())
					{
						Toast.makeText(MainActivity.this, "网络不可用，以离线状态登录", Toast.LENGTH_LONG).show();
						FirstPageActivity.appIndex = 1;
						Intent in=new Intent();
						in.setClass(MainActivity.this, FirstPageActivity.class);
						startActivity(in);
					}
					else
					{
						Toast.makeText(MainActivity.this, "网络不可用，请检查网络", Toast.LENGTH_SHORT).show();
					}
					
				}
				else if(message.startsWith("500"))
				{
					Toast.makeText(MainActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			}
			
			else if(msg.what==100)
			{
				loginLogDAOImpl.deleteLoginlog();
				
				// The hash saved here, of user name plus password, is what the offline path and
				// matchesSavedLogin() compare against later.
				SharedPreferences write_preferences=getSharedPreferences("midh", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor=write_preferences.edit();
				editor.putString("user_name", username);
				editor.putString("password", MD5Generator.getHexMD5(username+pass));
				editor.commit();
				   
					FirstPageActivity.appIndex = 1;
					Intent in=new Intent();
					in.setClass(MainActivity.this, FirstPageActivity.class);
					startActivity(in);
					
					// The reminder appears after FirstPageActivity is started and before this
					// activity finishes.
					if(count_examp >0 || count_reserach >0 )
					{
						Toast.makeText(MainActivity.this, "您还有考试或调查问卷尚未提交，请进入相应功能模块进行处理", Toast.LENGTH_LONG).show();
					}
					// The download runs in the background; any exception becomes false, and
					// onPostExecute then shows a failure toast on the UI thread.
					new AsyncTask<Void, Void, Boolean>() 
					{
						protected Boolean doInBackground(Void... arg0) 
						{
							try 
							{
								StudyRecordService studyservice = ServiceFactory.getService(StudyRecordService.class);
								studyservice.downloadRecord();
							} 
							catch (Exception e) 
							{
								return false;
							}
							return true;
						}
						protected void onPostExecute(Boolean result) 
						{
							super.onPostExecute(result);
							if(result==false)
							{
								Toast.makeText(MainActivity.this, "同步失败", Toast.LENGTH_LONG).show();
							}
						}
						
					}.execute();
					
					// 开启通信通道
					XGPushManager.registerPush(getApplicationContext(), loginLogDAOImpl.getUserId(),
							new XGIOperateCallback() {
								// The push registration result is only logged; login completes
								// whether it succeeds or fails.
								@Override
								public void onSuccess(Object arg0, int arg1) {
									Log.i("XGPUSH", "registerPush success");
								}

								@Override
								public void onFail(Object arg0, int arg1, String arg2) {
									Log.i("XGPUSH", "registerPush failed");
								}
					});
					if(mDialog.isShowing())
					{
						mDialog.dismiss();
					}
					// Finishing removes the login screen, so going back from the first page does
					// not return here.
					finish();
			}
		};
	};
	
	
	
	/*
	 * 控件初始化；
	 */
	public void findviewbyid()
	{
		forget_password_text=(TextView) findViewById(R.id.login_memore_textid);
	    login_button=(Button) findViewById(R.id.login_buttonid);
	    user_edit=(EditText) findViewById(R.id.login_user_editid);		
	    pass_edite=(EditText) findViewById(R.id.login_pass_editid);
	}
	
	 /**
	  * Returns true only when the typed name equals the saved name and the MD5 of the saved name
	  * plus the typed password equals the stored hash.
	  */
	 public boolean matchesSavedLogin()
	 {
		SharedPreferences read_preferences=getSharedPreferences("midh", Context.MODE_PRIVATE);
		String user_name=read_preferences.getString("user_name", "");
		String password=read_preferences.getString("password", "");
		if(user_edit.getText().toString().equals(user_name)&&MD5Generator.getHexMD5(user_name+pass_edite.getText().toString()).equals(password))
		{
			return true;
		}
		else
		{
			return false;
		}
	 }
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * 写入SD卡文件
	 * @param content SD卡内容
	 */
	public void writeSDCardFile(String content) 
	{
		// Writes to user.txt at the root of external storage and replaces any earlier contents;
		// any failure is printed and ignored.
		String path =  Environment.getExternalStorageDirectory()+"/";
		File file = new File(path,"user.txt");
		try 
		{
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(content.getBytes());
			fos.close();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 读取SD卡文件
	 * @param path 文件路径
	 * @return SD卡数据
	 */
	public String readSDCardFile(String path) 
	{
		// Returns null when the file does not exist; otherwise it returns the text from
		// streamRead.
		File file = new File(path);
		FileInputStream fis;
		String content = null;
		try 
		{
			fis = new FileInputStream(file);
			content = streamRead(fis);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		return content;
	}
	private String streamRead(InputStream is) 
	{
		try 
		{
			// The buffer is sized from available() and filled with a single read, then decoded as
			// UTF-8; the stream is closed here, and an IOException yields null.
			int buffersize = is.available();
			byte[] buffer = new byte[buffersize];
			is.read(buffer);
			is.close();
			return EncodingUtils.getString(buffer, "UTF-8");
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 检测网络
	 */
    public boolean checkNetworkInfo() {
        // True when mobile data or Wi-Fi is connected or still connecting; a network that is still
        // connecting counts as available.
        boolean mark = false;
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);//mobile 3G Data Network, null on a device without it
        // On a device without mobile data the info is null, so mobile stays null and only the
        // Wi-Fi state decides.
        NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
        NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();//wifi
        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
        	 mark =true;
        }else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
        	mark = true;
        }
        return mark;
    }
    
    private long getUserLastLoginPeriod(String userName){
		// Looks up the login log stored for this user name and returns its period for the login
		// request.
		LoginLog log = loginLogDAOImpl.queryByUserName(userName);
		return log.getPeriod();
	}
    
	
}
