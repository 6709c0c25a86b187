/*
 * Android Service that tracks how long a user keeps the app open in the foreground. onCreate
 * builds a repeating Timer whose task posts a message to a Handler, so the work runs on the
 * Handler's thread rather than the Timer thread. On each message the service checks that the app
 * is in the foreground and then adds one interval to the stored LoginLog period for the current
 * user. The Timer and task are static and shared across instances. onDestroy cancels and clears
 * them so the next onCreate builds fresh ones. Static helpers start and stop the service from any
 * Context.
 */
package com.galmetra.android.midh.log;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.galmetra.android.midh.dao.impl.LoginLogDAOImpl;
import com.galmetra.android.midh.model.LoginLog;
import com.galmetra.android.midh.model.User;
import com.galmetra.android.midh.util.Util;

import java.util.Timer;
import java.util.TimerTask;

public class LoginLogService extends Service {

	LoginLogDAOImpl loginLogDAOImpl;
	
	/**
	 * Milliseconds before the first tick. It is also the starting period of a brand-new LoginLog,
	 * so a first record holds 1000 rather than a full interval.
	 */
	public static final int delay = 1000;
	
	/**
	 * Message code sent by the task; handleMessage does not check it, so any message sent to this
	 * handler triggers an update.
	 */
	private static int UPDATE_LOGIN_RECORD_HANDLE = 160;
	
	/**
	 * Static, so a running timer survives across service objects until onDestroy clears it;
	 * initTimer only creates what is still null.
	 */
	private static TimerTask loginRecordTask;
	private static final int interval = 60000;
	private static Timer loginRecordTimer;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		loginLogDAOImpl = new LoginLogDAOImpl(this);
		initTimer();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
	}
	
	private void initTimer(){
		if(loginRecordTimer == null){
			loginRecordTimer = new Timer();
		}
		if(loginRecordTask == null){
			loginRecordTask = new TimerTask() {
				
				@Override
				public void run() {
					handler.sendEmptyMessage(UPDATE_LOGIN_RECORD_HANDLE);
				}
			};
		}
		// A cancelled Timer cannot take new tasks and a TimerTask can be scheduled only once.
		// Repeated starts therefore rely on onDestroy having nulled both static fields.
		loginRecordTimer.schedule(loginRecordTask, delay, interval);
	}
	
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread whose looper the Handler was bound to when this field was
			// initialised, keeping the DAO work off the Timer thread.
			operateLoginLog();
		}
	};
	
	private void operateLoginLog(){
		if(Util.appIsForeground(this)){
			saveOrUpdatePeriod();
		}
	}
	
	private void saveOrUpdatePeriod(){
		User user = loginLogDAOImpl.getUser();
		if(TextUtils.isEmpty(user.getUserName())){
			Log.e("userName ","is null");
			return;
		}
		LoginLog loginLog = loginLogDAOImpl.queryByUserName(user.getUserName());
		// A LoginLog with no user name means no stored record. Trace: the first tick saves 1000,
		// the next adds 60000 to give 61000, then 121000, and so on.
		if(loginLog.getUserName() ==null){
			loginLog.setUserName(user.getUserName());
			loginLog.setPeriod(delay);
		}else{
			loginLog.setPeriod(loginLog.getPeriod()+interval);
		}
		loginLogDAOImpl.saveOrUpdateLoginLog(loginLog);
		Log.d("更新登录时长", loginLog.getUserName()+":"+loginLog.getPeriod());
	}
	
	public static void startLoginLogService(Context context){
		Intent intent = new Intent(context,LoginLogService.class);
		context.startService(intent);
	}
	
	public static void stopLoginLogService(Context context){
		Intent intent = new Intent(context, LoginLogService.class);
		context.stopService(intent);
	}
	
	@Override
	public void onDestroy() {
		// Stops all future ticks; the fields are then nulled so that initTimer creates new
		// objects.
		loginRecordTimer.cancel();
		loginRecordTimer = null;
		loginRecordTask = null;
	}
}
