/*
 * Builds the settings screen view inside BaseView. init inflates the layout and shows the stored
 * user name and avatar. It fills the list with two rows, change password and check for a new
 * version, and routes taps by position. The left button toggles the side menu. The quit button
 * asks for confirmation, then stops the login log service, unregisters push and closes all
 * activities. Fields stay null until init runs, and add must fill arrbeen before the adapter is
 * created.
 */
package com.galmetra.android.midh.seting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmetra.android.midh.MainActivity;
import com.galmetra.android.midh.R;
import com.galmetra.android.midh.log.LoginLogService;
import com.galmetra.android.midh.util.BaseView;
import com.galmetra.android.midh.util.Util;
import com.galmetra.android.midh.widget.MyListViewNojump;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 设置模块的界面
 */
public class SetingActivity extends BaseView{
	
	private Context context;
	
	private FinalBitmap fb;
	/**
	 * Built once in init and reused; its buttons are set again on each quit tap.
	 */
	private AlertDialog.Builder ad = null;
	
	private Button leftButton;
	private Button quitButton;
	private MyListViewNojump listview;
	private TextView user_name;
	private ImageView user_img;
	
	private ArrayList<SetBeen> arrbeen;
	
	public SetingActivity(Context context) {
		super();
		this.context = context;
	}
	
	public void init(){
		
		fb = FinalBitmap.create(context);
		
		ad = new AlertDialog.Builder(context);
		ad.setTitle("是否确认退出?");
		
		// view is inherited from BaseView, which the rest of the app reads after init.
		view = LayoutInflater.from(context).inflate(
				R.layout.setingactivitylayout, null);
		
		leftButton = (Button)view.findViewById(R.id.item08_leftButton);
		quitButton = (Button)view.findViewById(R.id.set_quitbuttonid);
		user_name = (TextView)view.findViewById(R.id.set_name_textid);
		user_img = (ImageView)view.findViewById(R.id.set_imgid);
		// If no name is stored, the label reads just "姓名: ".
		SharedPreferences prefs = context.getSharedPreferences("midh", Context.MODE_PRIVATE);
		String username = prefs.getString("user_name", "");
		user_name.setText("姓名: "+username);
		
		/* 头像 */
		fb.display(user_img, MainActivity.userImg+"?s="+System.currentTimeMillis());
		
		listview = (MyListViewNojump)view.findViewById(R.id.set_listid);
		
		// add assigns arrbeen, so it has to run before the adapter is built on the next line.
		add();
		listview.setAdapter(new SetAdapter(arrbeen,context));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				
				// Positions match the order add appends rows: 0 is change password, 1 is the
				// version check.
				switch (position) {
				case 0:
					// 修改密码
					Intent in = new Intent();
					in.setClass(context, ModifyPasswordActivity.class);
					context.startActivity(in);
					break;

				case 1:
					// 从服务器中取该客户端版本号，如果更新则下载，否则，提示已是新版本。
					checkAppUpdate(context, true);
					break;

				default:
					break;
				}
				
			}
		});
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// myMoveView comes from BaseView and must be set before this button is tapped.
				myMoveView.showHideLeftMenu();
			}
		});
		
		/* 退出 */
		quitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				ad.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						
						// 停止登录日志服务
						LoginLogService.stopLoginLogService(context);
						XGPushManager.unregisterPush(context.getApplicationContext());
						
						/* 关闭所有的activity */
						Util.closeAllActivities();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						ad.create().dismiss();
					}
				}).create().show();
				
			}
		});
		
	}
	
	public void add(){
		
		arrbeen = new ArrayList<SetBeen>();
		
		SetBeen been = new SetBeen();
		been.setImgresouse01(R.drawable.set_modifypassword_img);
		been.setText("修改密码");
		been.setImgresouse02(R.drawable.set_arrow_img);
		arrbeen.add(been);
		
		SetBeen been3 = new SetBeen();
		been3.setImgresouse01(R.drawable.set_update_img);
		// SetAdapter styles this row from index 5 onward, so the label and the newline must stay
		// in front.
		been3.setText("检测新版本\n当前版本 " + context.getResources().getString(R.string.app_version));
		been3.setImgresouse02(R.drawable.set_arrow_img);
		arrbeen.add(been3);
	}
	
	/**
	 * context must be an Activity, or the cast throws ClassCastException; pass false for checks
	 * that should stay quiet when no update exists.
	 */
	public static void checkAppUpdate(Context context, boolean warnLastVersion) {
		CheckAppUpdateTask task = new CheckAppUpdateTask(
				(Activity)context, context, warnLastVersion);
		// No parameters are passed, since doInBackground ignores its arguments.
		task.execute();
		
	}
}
