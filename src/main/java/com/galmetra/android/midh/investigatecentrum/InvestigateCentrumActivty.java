/*
 * Builds the survey list screen: init inflates the layout and wires the views, then setlistner
 * loads the locally stored research list and, when a mobile or wifi network is up, syncs with
 * ResearchService on a background task before showing the synced list. Offline, or when a sync
 * fails with no network, addData shows the list loaded before the sync. Each Research becomes a
 * TestCentralityBeen row carrying a start-to-end time range and a countdown from getSpareTime.
 * Pull-to-refresh repeats the sync through refresh, and errors from background work reach the UI
 * thread through handler.
 */
package com.galmetra.android.midh.investigatecentrum;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galmetra.android.midh.R;
import com.galmetra.android.midh.ServiceFactory;
import com.galmetra.android.midh.api.ResearchService;
import com.galmetra.android.midh.dao.impl.ResearchDAOImpl;
import com.galmetra.android.midh.model.Research;
import com.galmetra.android.midh.model.SyncResult;
import com.galmetra.android.midh.testcentrum.MyListView;
import com.galmetra.android.midh.testcentrum.TestCentralityBeen;
import com.galmetra.android.midh.util.BaseView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class InvestigateCentrumActivty extends BaseView{
	private MyListView mylistview;
	/**
	 * Row list reassigned by the initial sync task and appended to by handler's what 100 case.
	 */
	private ArrayList<TestCentralityBeen> arr=new ArrayList<TestCentralityBeen>();
	private ResearchDAOImpl researchdao;
	/**
	 * Snapshot of local research taken before any sync; addData always builds its rows from this
	 * list.
	 */
	private List<Research> arr_serach;
	private View loadingView;
	private ProgressBar progressBar;
	private View emptyview;
	private InvestigateCentryAdapter adapter;
	private Button leftButton;
	private Context context;

	public InvestigateCentrumActivty(Context context)
	{
		this.context=context;
	}

	public void init()
	{
		view=LayoutInflater.from(context).inflate(R.layout.investigatecentrumactivtylayout, null);
		leftButton= (Button) view.findViewById(R.id.item06_leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {

			
			@Override
			public void onClick(View v) {
				myMoveView.showHideLeftMenu();
				
			}
		});
		// findviewbyid must run first, because setlistner and its tasks use mylistview, emptyview
		// and the progress views it assigns.
		findviewbyid();
		setlistner();



	}

	public void findviewbyid()
	{
		loadingView=view.findViewById(R.id.invstigateloading_layout);
		// The loading views stay visible until the initial task's onPostExecute or addData hides
		// them.
		loadingView.setVisibility(View.VISIBLE);
		progressBar=(ProgressBar) view.findViewById(R.id.investigateprogressbar);
		progressBar.setVisibility(View.VISIBLE);
		mylistview=(MyListView) view.findViewById(R.id.investigate_listvid);
		emptyview=view.findViewById(R.id.emptyview_id);
	}


	/**
	 * The "yyyy-MM-dd HH:mm" pattern here is the exact input format getSpareTime splits apart.
	 */
	public String getTime(Date date)
	{
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return df.format(date);
	}
	
	public void setlistner()
	{

		//判断网络
		researchdao=new ResearchDAOImpl(context);
		// Loaded before the network check so that addData has rows to show offline or after a
		// failed sync.
		arr_serach=researchdao.loadResearchList();
		if(checkNetworkInfo())
		{
			new AsyncTask<Void, Void, ArrayList<TestCentralityBeen>>(){
				protected ArrayList<TestCentralityBeen> doInBackground(Void... arg0) {
					// Replacing arr gives each run a fresh list instead of appending to rows from
					// a previous one.
					arr=new ArrayList<TestCentralityBeen>();
					try {
						ResearchService researchservice=ServiceFactory.getService(ResearchService.class);
						SyncResult<Research> syncResult=researchservice.syncResearch(researchdao.queryAll());
						researchdao.sync(syncResult);
						List<Research> arr_reserach=researchdao.loadResearchList();
						for (Research reserch:arr_reserach) {
							TestCentralityBeen been=new TestCentralityBeen();
							been.setReserachid(reserch.getId());
							been.setSparestart_time(getSpareTime(getTime(reserch.getStartTime())));
							been.setTitle(reserch.getName());
							been.setDescreption(reserch.getDescription());
							been.setTime(getTime(reserch.getStartTime())+"~"+getTime(reserch.getEndTime()));
							been.setTag(reserch.getStatusLabel());
							arr.add(been);
						}

					} catch (Exception e) {
						// A failure sends its message as what 2; handler shows it as a toast when
						// online, otherwise falls back to addData. The rows converted so far are
						// still returned and shown.
						handler.sendMessage(handler.obtainMessage(2,e.getMessage()));
						return arr;
					}
					return arr;

				}

				protected void onPostExecute(ArrayList<TestCentralityBeen> arr_investigate) {
					// Runs on the UI thread; an empty result shows emptyview and leaves any
					// existing adapter in place.
					if(arr_investigate.size()==0)
					{
						emptyview.setVisibility(View.VISIBLE);
					}
					else
					{
						mylistview.setAdapter(new InvestigateCentryAdapter(context, arr_investigate));   
					}
					progressBar.setVisibility(View.GONE);
					loadingView.setVisibility(View.GONE);


				};


			}.execute();




		}else
		{
			addData();
		}

		// Registered after the initial load starts, so a pull can start a second sync while the
		// first is still running.
		mylistview.setonRefreshListener(new MyListView.OnRefreshListener() {

			public void onRefresh() {
				refresh();

			}
		});


	}


	public void refresh()
	{
		// This task's researchdao and arr_serach are locals that shadow the fields, so a refresh
		// never updates the snapshot addData uses.
		new AsyncTask<Void, Void, ArrayList<TestCentralityBeen>>(){
			@Override
			protected ArrayList<TestCentralityBeen> doInBackground(Void... params) {
				ArrayList<TestCentralityBeen> arr_new=new ArrayList<TestCentralityBeen>();
				try {
					ResearchDAOImpl researchdao=new ResearchDAOImpl(context);
					List<Research> arr_serach=researchdao.queryAll();
					ResearchService researchservice=ServiceFactory.getService(ResearchService.class);
					SyncResult<Research> syncResult=researchservice.syncResearch(arr_serach);
					researchdao.sync(syncResult);
					List<Research> arr_new_serach=researchdao.loadResearchList();
					for (Research been_serach:arr_new_serach) {
						TestCentralityBeen been=new TestCentralityBeen();
						been.setTag(been_serach.getStatusLabel());
						been.setSparestart_time(getSpareTime(getTime(been_serach.getStartTime())));
						been.setReserachid(been_serach.getId());
						been.setTitle(been_serach.getName());
						been.setDescreption(been_serach.getDescription());
						been.setTime(getTime(been_serach.getStartTime())+"~"+getTime(been_serach.getEndTime()));
						arr_new.add(been);
					}
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(2,e.getMessage()));
				}
				return arr_new;
			}
			

			@Override
			protected void onPostExecute(ArrayList<TestCentralityBeen> result) {
				// An empty result ends the refresh state; online it also shows a toast.
				if(result.size()==0)
				{
					if(checkNetworkInfo())
					{
						Toast.makeText(context, "目前没有数据，请稍后再试", Toast.LENGTH_LONG).show();
						mylistview.onRefreshComplete();
					}else
					{
						mylistview.onRefreshComplete();
					}

				}else
				{
					mylistview.setAdapter(new InvestigateCentryAdapter(context, result));
					mylistview.onRefreshComplete();
				}


			}

		}.execute();
	}

	/**
	 * The Handler binds to the thread that creates this object, so handleMessage runs there and
	 * can touch views.
	 */
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			if(msg.what==100)
			{
				// Rows built here get no countdown, unlike the other row-building loops, and they
				// are added to whatever arr already holds.
				List<Research> list=(List<Research>) msg.obj;
				for (Research reserch:list) {
					TestCentralityBeen been=new TestCentralityBeen();
					been.setReserachid(reserch.getId());
					been.setTitle(reserch.getName());
					been.setDescreption(reserch.getDescription());
					been.setTime(getTime(reserch.getStartTime())+"~"+getTime(reserch.getEndTime()));
					been.setTag(reserch.getStatusLabel());
					arr.add(been);
				}
				if(arr.size()==0)
				{
					emptyview.setVisibility(View.VISIBLE);
				}
				else
				{
					mylistview.setAdapter(new InvestigateCentryAdapter(context, arr));
				}
			}else if(msg.what==2)
			{
				if(checkNetworkInfo())
				{
					Toast.makeText(context,(String)msg.obj, Toast.LENGTH_LONG).show();
				}else
				{
					addData();
				}

			}

		}

	};


	public void addData()
	{
		ArrayList<TestCentralityBeen> arr_invetigate=new ArrayList<TestCentralityBeen>();
		for (Research serach:arr_serach) {
			TestCentralityBeen been=new TestCentralityBeen();
			been.setReserachid(serach.getId());
			been.setSparestart_time(getSpareTime(getTime(serach.getStartTime())));
			been.setTitle(serach.getName());
			been.setDescreption(serach.getDescription());
			been.setTime(getTime(serach.getStartTime())+"~"+getTime(serach.getEndTime()));
			been.setTag(serach.getStatusLabel());
			arr_invetigate.add(been);
		}
		if(arr_invetigate.size()==0)
		{
			emptyview.setVisibility(View.VISIBLE);
		}
		else
		{
			mylistview.setAdapter(new InvestigateCentryAdapter(context, arr_invetigate));   
		}
		progressBar.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);

	}

	/**
	 * Returns true when either the mobile or the wifi network is connected or connecting; a null
	 * NetworkInfo, as on a device without that radio, counts as not connected.
	 */
	public boolean checkNetworkInfo() {
		boolean connected = false;
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// mobile 3G Data Network (absent on wifi-only devices)
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		// wifi
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			connected = true;
		}
		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			connected = true;
		}
		return connected;
	}

	/**
	 * Expects the "yyyy-MM-dd HH:mm" text from getTime and gives the time left until that start:
	 * whole days, hours and minutes, or "0" once it is reached or past.
	 */
	public static String getSpareTime(String time)
	{
		String start_hour;
		String start_minute;
		String now_hour;
		String now_minute;
		String result = null;
		String[] start_parts=time.split(" ");
		//开始时间
		String[] start_date=start_parts[0].split("-");
		String[] start_clock=start_parts[1].split(":");
		// Removes one leading zero, so "09" becomes "9" before parsing.
		if(start_clock[0].startsWith("0"))
		{
			start_hour=start_clock[0].substring(1);
		}else
		{
			start_hour=start_clock[0];
		}
		if(start_clock[1].startsWith("0"))
		{
			start_minute=start_clock[1].substring(1);
		}else
		{
			start_minute=start_clock[1];
		}

		//当前时间
		SimpleDateFormat df=new SimpleDateFormat("yyyy/MM/dd HH:mm");
		String now_text=df.format(new Date());
		String[] now_parts=now_text.split(" ");
		String[] now_date=now_parts[0].split("/");

		String[] now_clock=now_parts[1].split(":");
		if(now_clock[0].startsWith("0"))
		{
			now_hour=now_clock[0].substring(1);
		}else
		{
			now_hour=now_clock[0];
		}
		if(now_clock[1].startsWith("0"))
		{
			now_minute=now_clock[1].substring(1);
		}else
		{
			now_minute=now_clock[1];
		}

		int hour_time=0;

		int minute_time=0;

		// The whole days between the start date and today's date (rounded: a day may have 23 or 25 hours).
		int day_time=Math.round((new GregorianCalendar(Integer.parseInt(start_date[0]), Integer.parseInt(start_date[1])-1, Integer.parseInt(start_date[2])).getTimeInMillis()
				-new GregorianCalendar(Integer.parseInt(now_date[0]), Integer.parseInt(now_date[1])-1, Integer.parseInt(now_date[2])).getTimeInMillis())/86400000f);
		// One or more days ahead gives "N天" regardless of the clock times; a start date before
		// today gives "0".
		if(day_time>=1)
		{
			result=String.valueOf(day_time)+"天";
		}else if(day_time==0)
		{
			hour_time=Integer.parseInt(start_hour)-Integer.parseInt(now_hour);
			minute_time=Integer.parseInt(start_minute)-Integer.parseInt(now_minute);
			// Example: start 10:05, now 08:30 gives hour_time 2 and minute_time -25, so the next
			// branch borrows an hour and returns "1时35分" (60-30+5 minutes).
			if(hour_time>0&&minute_time>0)
			{
				result=String.valueOf(hour_time)+"时"+String.valueOf(minute_time)+"分";
			}else if(hour_time>0&&minute_time<0)
			{
				if(hour_time==1)

				{
					// With exactly one hour apart and negative minutes only minutes remain: start
					// 09:10, now 08:50 gives 60-50+10 = "20分".
					result=String.valueOf(minute_time=60-Integer.parseInt(now_minute)+Integer.parseInt(start_minute))+"分";

				}else
				{
					result=String.valueOf(hour_time=hour_time-1)+"时"+String.valueOf(minute_time=60-Integer.parseInt(now_minute)+Integer.parseInt(start_minute))+"分";
				}


			}else if(hour_time>0&&minute_time==0)
			{
				result=String.valueOf(hour_time)+"小时";
			}
			else if(hour_time==0&&minute_time>0)
			{
				result=String.valueOf(minute_time)+"分钟";
			}else
			{
				result="0";
			}
		}else
		{
			result="0";
		}
		return result;

	}


}
