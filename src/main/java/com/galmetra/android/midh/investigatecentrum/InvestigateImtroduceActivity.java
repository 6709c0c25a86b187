/*
 * Shows one questionnaire's details, taking its extras from the list adapter's row click, and
 * offers the action that fits its state. The question list is read from the local DAO; if that is
 * empty, a background thread fetches it, stores it and posts the count to the handler with what=1.
 * A second thread always fetches attendance statistics and posts them as what=4 and what=5. The
 * loading dialog shown in onCreate closes on the local path, or on message 1 or 2. The start
 * button uploads, shows results, does nothing, or opens the test screen, depending on "type" and
 * the loaded question count.
 */
package com.galmetra.android.midh.investigatecentrum;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.ResearchService;
import com.galmetra.android.midh.coursetest.CouseTestActivity;
import com.galmetra.android.midh.dao.ExamStatistics;
import com.galmetra.android.midh.dao.impl.ResearchDAOImpl;
import com.galmetra.android.midh.model.Research;
import com.galmetra.android.midh.model.ResearchQuestion;
import com.galmetra.android.midh.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class InvestigateImtroduceActivity extends Activity{

	private RelativeLayout relativilayout;
	private TextView sparetime_text;
	private TextView starttime_text;
	private TextView endtime_text;
	private TextView absent_text;      //问卷未参加人数TextView
	private TextView attend_text;      //问卷已参加人数TextView
	private TextView upload_text;
	private TextView introduce_text;
	private Button back_button;        //返回按钮
	private Button start_button;        //开始按钮
	private Button reviewbutton;        //预览按钮
	private TextView title_text; 
	
	private String introduce;      //问卷描述对象
	private String title;          //问卷标题
	private String type;           //问卷状态
	private String time;           //问卷持续时间
	private String researchId;     //问卷ID
	private List<ResearchQuestion> serach_arr;  //该问卷列表对象
	private List<ResearchQuestion> arr_serachqustion;  //该问卷列表对象
	private ResearchDAOImpl researchdao; //该问卷数据库操作实现类
	private int question_size;           //该问卷题目数量
	private LoadingDialog mDialog;       //该对话框对象
	/**
	 * Message codes are 1 for the question count (an Integer), 2 for an error text, 3 for upload
	 * success, 4 for the absent count and 5 for the attended count. Codes 4 and 5 are tested by
	 * separate ifs before the 3/1/2 chain.
	 */
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what==4)   //处理问卷未参加数
			{
				// obj arrives as a String from String.valueOf, so a count of 12 shows as "12人".
				absent_text.setText(String.valueOf(msg.obj)+"人");
			}
			if(msg.what==5)   //处理问卷已参加数
			{
				attend_text.setText(String.valueOf(msg.obj)+"人");
			}
			if(msg.what==3)   //上传该问卷成功后处理消息
			{
				Toast.makeText(InvestigateImtroduceActivity.this, "上传成功", Toast.LENGTH_LONG).show();
			}
			else if(msg.what==1)  //获取到服务器返回数据后处理消息
			{
				// The autoboxed size from obtainMessage(1, size) is cast back here; this is the
				// only place the remote path sets question_size.
				question_size = (Integer)msg.obj;
				
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
			else if(msg.what==2)   //异常处理消息
			{
				// With a network up, the exception's own message is shown; otherwise a generic
				// network-failure text. The statistics thread also sends code 2, so its failure
				// closes the dialog even while the question fetch is still running.
				if(checkNetworkInfo())
				{
					Toast.makeText(InvestigateImtroduceActivity.this, (String)msg.obj, Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(InvestigateImtroduceActivity.this, "网络出现故障，请稍后再试", Toast.LENGTH_LONG).show();
				}
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.investigateintroduceactivitylayout);
		
		// Created before inite runs, because inite may dismiss it synchronously on the local-cache
		// path.
		mDialog = new LoadingDialog(this, R.style.dialog);
		mDialog.show();
		// Must run before inite, which writes into these views.
		findviewbyid();
		inite();
		setlistner();
	}
	
	public void inite()
	{
		Intent in=getIntent();
		type=in.getStringExtra("type");
		researchId=in.getStringExtra("serachid");
		time=in.getStringExtra("time");
		title=in.getStringExtra("title");
		introduce=in.getStringExtra("introduce");   //问卷描述
		// time is expected as "start~end", so "08:00~17:00" gives "08:00" and "17:00". Without a
		// "~", times[1] throws ArrayIndexOutOfBoundsException; a null time throws a
		// NullPointerException.
		String times[]=time.split("~");   //将时间格式化
		starttime_text.setText(times[0]);
		endtime_text.setText(times[1]);  
		introduce_text.setText(introduce);
		title_text.setText(title);
		// These type strings are the row labels chosen by the list adapter.
		if(type.equals("等待"))
		{
			relativilayout=(RelativeLayout) findViewById(R.id.test_introduce_relativelayoutid);
			relativilayout.setVisibility(View.VISIBLE);
			sparetime_text.setText(in.getStringExtra("sparetime"));
		}
		if(type.equals("完成"))  //如果该问卷状态为已完成，则将开始按钮显示为查看结果，并显示预览按钮
		{
			start_button.setText("查看结果");
			reviewbutton.setVisibility(View.VISIBLE);
		}
		// The waiting case gets both the remaining-time panel above and a disabled-looking button
		// whose text is the type itself.
		if(type.equals("过期")||type.equals("等待"))  //如果该问卷状态为过期或等待，则将开始按钮显示为不可用
		{
			start_button.setText(type);
			start_button.setBackgroundResource(R.drawable.cousetest_buttonbg_disable);
		}
		if(type.equals("待上传"))   //如果该问卷待上传，则显示待上传标签内容，并将开始按钮显示为上传答卷
		{
			upload_text.setVisibility(View.VISIBLE);
			start_button.setText("上传答卷");
		}
		researchdao=new ResearchDAOImpl(this);
		// Local copy first; the network is only used when this is null or empty.
		serach_arr=researchdao.loadQuestions(researchId);
		if(CollectionUtils.isEmpty(serach_arr))
		{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						ResearchService searchservice=ServiceFactory.getService(ResearchService.class);
						// If the service returns null, size() below throws, and the catch reports
						// it as code 2, leaving question_size at 0.
						serach_arr = searchservice.loadResearchQuestions(researchId);
						researchdao.saveQuestions(serach_arr);
						handler.sendMessage(handler.obtainMessage(1, serach_arr.size()));  //返回消息
					} catch (Exception e) {
						System.out.println("e.getMessage()=="+e.getMessage());
						handler.sendMessage(handler.obtainMessage(2, e.getMessage()));
					}
					
				}
			}).start();
		}
		else
		{
			// Local path: count and dialog handled synchronously on the UI thread.
			question_size = serach_arr.size();
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
		}
		// Statistics are fetched every time, independent of whether questions were cached.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ResearchService searchservice=ServiceFactory.getService(ResearchService.class);
					Research serach=searchservice.loadResearchStatistics(researchId);
					int absent=serach.getAbsentCount();
					int attend=serach.getAttendCount();
					handler.sendMessage(handler.obtainMessage(4, String.valueOf(absent))); //返回消息
					handler.sendMessage(handler.obtainMessage(5, String.valueOf(attend))); //返回消息
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(2, e.getMessage()));
				}
			}
		}).start();
	}
	public void findviewbyid()
	{
		starttime_text=(TextView)findViewById(R.id.test_time_contenttextid);
		endtime_text=(TextView)findViewById(R.id.test_timefinish_contenttextid);
		title_text=(TextView)findViewById(R.id.cousetest_title_textid);
		attend_text=(TextView)findViewById(R.id.test_attend_contenttextid);
		absent_text=(TextView)findViewById(R.id.test_absent_contenttextid);
		sparetime_text=(TextView)findViewById(R.id.test_introduce_sparetimecontentid);
		upload_text=(TextView)findViewById(R.id.test_uploadtextid);
		introduce_text=(TextView)findViewById(R.id.test_naturetextid);
		back_button=(Button)findViewById(R.id.learningdata_downloadmanage_buttonbackid);
		start_button=(Button)findViewById(R.id.cousetest_down_buttonid);
		reviewbutton=(Button)findViewById(R.id.test_preview_buttonid);
	}
	/**
	 * Builds one "yes" or "no" per answer-statistics entry, in DAO order, depending on whether a
	 * user answer is recorded. The preview screen receives it as "isreply".
	 */
	public ArrayList<String> getIsreplyList()
	{
		ArrayList<String> arr_str=new ArrayList<String>();
		List<ExamStatistics> arr_serachanserstatics=researchdao.loadAnswerStatistics(researchId);
		for(ExamStatistics anser_static:arr_serachanserstatics)
		{
			String useranser=anser_static.getUserAnswer();
			if(useranser==null)
			{
				arr_str.add("no");
			}
			else
			{
				arr_str.add("yes");
			}
		}
		return arr_str;
	}
	public void setlistner()
	{
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InvestigateImtroduceActivity.this.finish();
			}
		});
		reviewbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in=new Intent();
				in.putExtra("serachid", researchId);
				in.putExtra("title", title);
				in.putStringArrayListExtra("isreply", getIsreplyList());
				in.setClass(InvestigateImtroduceActivity.this, InviestagitePreviewActivity.class);
				startActivity(in);
			}
		});
		start_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//上传
				if(type.equals("待上传"))
				{
					// Upload is refused without a mobile or Wi-Fi connection.
					if(!checkNetworkInfo())
					{
						Toast.makeText(InvestigateImtroduceActivity.this, "网络出现异常，请稍后再试", Toast.LENGTH_LONG).show();
					}
					else
					{
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									ResearchService searchservice=ServiceFactory.getService(ResearchService.class);
									// The local record is marked submitted only after
									// submitResearch returns without throwing; a failure leaves it
									// pending and reports code 2.
									searchservice.submitResearch(researchdao.loadResearchDetail(researchId));
									researchdao.submit(researchId);
									handler.sendEmptyMessage(3);
								} catch (Exception e) {
									handler.sendMessage(handler.obtainMessage(2, e.getMessage()));
								}
								
							}
						}).start();
						// The screen finishes right after starting the upload thread, without
						// waiting, so the success or error toast appears after it has closed.
						InvestigateImtroduceActivity.this.finish();
					}
					
				}
				//查看问卷结果
				else if(type.equals("完成"))
				{
					Intent in=new Intent();
					// tag 2 here, whereas the preview adapter sends tag 1 to the same activity.
					in.putExtra("tag", 2);
					in.putExtra("serachid", researchId);
					in.putExtra("title", title);
					in.putExtra("sum", question_size);
					in.setClass(InvestigateImtroduceActivity.this, InvestigateLookanserActivity.class);
					startActivity(in);
				}
				//过期或等待状态
				else if(type.equals("过期")||type.equals("等待"))
				{
					
				}
				//开始答卷
				else
				{
					// question_size stays 0 while the remote fetch is still running or after it
					// failed, hence the retry-later message.
					if(question_size <= 0){
						Toast.makeText(InvestigateImtroduceActivity.this, "没有要回答的问题，请稍后再试", Toast.LENGTH_LONG).show();
					}else{
						Intent in=new Intent();
						in.setClass(InvestigateImtroduceActivity.this, CouseTestActivity.class);
						in.putExtra("tag",1);
						in.putExtra("timelength", "1");
						in.putExtra("title", title);
						// The id goes under "seracgid" here, not "serachid" as in the other
						// intents, so the test screen must read that key.
						in.putExtra("seracgid", researchId);
						in.putExtra("sum", question_size);
						startActivity(in);
						InvestigateImtroduceActivity.this.finish();
					}
				}
			
			}
		});
	}
	/**网络状态判断*/
	public boolean checkNetworkInfo()
	{
		// Only mobile and Wi-Fi are checked; "connecting" counts as online, and a null NetworkInfo
		// (no such network type) counts as offline.
		boolean result=false;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);  
		//mobile 3G Data Network  
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();  
		//wifi  
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();  
		//3G网络或wifi网络已连接或正在连接时返回true
		if(mobile==NetworkInfo.State.CONNECTED||mobile==NetworkInfo.State.CONNECTING)  
		{
			result=true;
		}
		if(wifi==NetworkInfo.State.CONNECTED||wifi==NetworkInfo.State.CONNECTING)
		{
			result=true;
		}
		return result;
	}
}
