/*
 * Keeps countdowns per exam title in a started service. onStart creates a timer for a title not
 * yet in timeLeft and seeds its entry from the "time" extra. Each tick rewrites that entry and
 * broadcasts time_start_brodcast with the title and a label, and onFinish drops the entry and
 * broadcasts time_stop_brodcast. timeLeft is shared by these callbacks and also blocks a second
 * timer for the same title.
 */
package com.galmetra.android.midh.coursetest;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Runs one countdown per exam title and broadcasts the remaining time every second. Each entry in
 * timeLeft holds "minutes,seconds".
 */
public class TimeService extends Service{

	/**
	 * Keyed by title; a title that is present has a countdown running.
	 */
	private HashMap<String,String> timeLeft = new HashMap<String,String>();
	private ArrayList<CountDownTimer> timers = new ArrayList<CountDownTimer>();
	
	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	public IBinder onBind(Intent arg0) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
	}
	public void onDestroy() {
		// Cancels every timer kept, so no tick or finish broadcast fires after the service ends.
		for (CountDownTimer timer : timers) {
			timer.cancel();
		}
		super.onDestroy();
	}


	@SuppressWarnings("deprecation")
	public void onStart(final Intent intent, int startId) {
		super.onStart(intent, startId);
		if (null != intent) {
			final String title = intent.getStringExtra("title");
			final String timelength = intent.getStringExtra("time");
			
			if (!timeLeft.containsKey(title)) {
				timeLeft.put(title, timelength+",60");
				// A non-numeric "time" extra makes parseInt throw NumberFormatException.
				int minate = Integer.parseInt(timelength);
				
				// Runs one minute longer than the given count: "5" gives 360000 ms, the time for
				// the minute label to step from 5 down to 0 at 60 ticks each.
				timers.add(new CountDownTimer((minate+1)*60*1000,1000){

					@Override
					public void onFinish() {
						if(timeLeft.containsKey(title)){
							timeLeft.remove(title);
						}
						Intent sendIntent = new Intent();
						sendIntent.setAction("time_stop_brodcast");
						sendIntent.putExtra("title", title);
						sendBroadcast(sendIntent);
					}

					@Override
					public void onTick(long millisUntilFinished) {
						String[] dist = timeLeft.get(title).split(",");
						int _second = Integer.parseInt(dist[1]);
						_second--;
						int minate = Integer.parseInt(dist[0]);
						// When the seconds reach 0, the label shows the minute once more with 0
						// seconds; the next tick starts the minute below. "5,1" becomes "4,60".
						if (_second == 0) {
							timeLeft.put(title, String.valueOf(minate-1)+",60");
						} else {
							timeLeft.put(title, String.valueOf(minate)+","+String.valueOf(_second));
						}
						Intent sendIntent = new Intent();
						sendIntent.setAction("time_start_brodcast");
						sendIntent.putExtra("title", title);
						// The label uses the minute and second as read before the entry rolls
						// over.
						sendIntent.putExtra("time_text", "剩余时间: "+String.valueOf(minate)+"分"+String.valueOf(_second)+"秒");
						sendBroadcast(sendIntent);
					}
					
				}.start());
			}
		}
	}
}
