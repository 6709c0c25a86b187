/*
 * Static helpers for an Android app: screen size read from an Activity's display metrics,
 * null-or-empty string checks, date formatting to fixed patterns, coarse "time ago" labels, bitmap
 * decoding from raw resources, a foreground check and a shutdown that finishes recorded
 * activities. A lazily created single instance carries the storage helpers for external storage
 * state, paths and file names taken from URLs. The date helpers build a new SimpleDateFormat on
 * every call and format in the device's default time zone.
 */
package com.galmetra.android.midh.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.galmetra.android.midh.AllActivitys;
import com.galmetra.android.midh.MainApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Util {
	/**
	 * The context must be an Activity; any other Context fails the cast with ClassCastException.
	 * The result is the default display's width in pixels.
	 */
	public static int getWindowWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	public static int getWindowHeight(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	public static int flag=0;
	
	/**
	 * Only null or zero length counts as empty, so a string of spaces such as " " returns false.
	 */
	public static boolean isEmpty(String str){
		if (str == null || str.length() == 0) {
			return true;
		} 
		return false;
	}

	public static String getSystemDateyyyy(){
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		return df.format(new Date());
	}
	
	/**
	 * The argument is epoch seconds as text. Appending "000" turns it into milliseconds before
	 * parsing, so "1" becomes 1000 ms. Non-numeric text throws NumberFormatException.
	 */
	public static String getSystemDateddmmyyyyDate(String date){
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		long date1 = Long.parseLong(date+"000");
		return df.format(new Date(date1));
	}
	
	/**
	 * Same seconds-to-milliseconds conversion as getSystemDateddmmyyyyDate, formatted year first.
	 */
	public static String getSystemDateyyyymmddDate(String date){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		long date1 = Long.parseLong(date+"000");
		return df.format(new Date(date1));
	}
	
	public static String getSystemDatess(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return df.format(new Date());
	}
	
	/**
	 * A null date gives a fixed Chinese placeholder meaning "time unknown" instead of throwing.
	 */
	public static String getFormateDate(Date date){
		if(date==null){
			return "时间不详";
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date);
	}
	/**
	 * 统一获取时间格式
	 * @param date
	 * @return
	 */
	public static String getFormateDateYYYYMMddHHmm(Date date){
		if(date==null){
			return "时间不详";
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return df.format(date);
	}
	
	/**
	 * Decodes the raw resource stream with default options and returns whatever decodeStream
	 * returns.
	 */
	public static Bitmap readBitMap(Context context, int resId){
          BitmapFactory.Options opt = new BitmapFactory.Options();
          return  BitmapFactory.decodeStream(context.getResources().openRawResource(resId),null,opt);
      }
	
	/**
	 * Takes whole elapsed seconds and picks the largest unit whose threshold is strictly exceeded;
	 * integer division truncates. For 90000 s the day branch gives "1天前". For exactly 3600 s the
	 * hour test fails, so the minute branch gives "60分前". A year is 365 days. Elapsed time of 1 s
	 * or less, including future dates, gives "1秒前", and a null date returns null.
	 */
	public static String getShortTime(Date date){
		String shortstring=null;
	    long now = Calendar.getInstance().getTimeInMillis();
	    if(date!=null){
	    	long deltime = (now - date.getTime())  / 1000;
	        if (deltime > 60 * 60 * 24 * 365) {
	            shortstring = (int) (deltime / (60 * 60 * 24 * 365)) + "年前";
	        } else if (deltime > 60 * 60 * 24 ) {
	            shortstring = (int) (deltime / (60 * 60 * 24 )) + "天前";
	        } else if (deltime > 60 * 60 ) {
	            shortstring = (int) (deltime / (60 * 60 )) + "小时前";
	        } else if (deltime > 60 ) {
	            shortstring = (int) (deltime / (60 )) + "分前";
	        } else if (deltime > 1) {
	            shortstring = deltime + "秒前";
	        }else{
	        	shortstring="1秒前";
	        }	
	    }
	    return shortstring;
	}
	
	/**
	 * Same bucketing as getShortTime, but the argument is epoch milliseconds as a Long; null
	 * returns null.
	 */
	public static String getShortTime2(Long date){
		String shortstring=null;
	    long now = Calendar.getInstance().getTimeInMillis();
	    if(date!=null){
	    	long deltime = (now - date)  / 1000;
	        if (deltime > 60 * 60 * 24 * 365) {
	            shortstring = (int) (deltime / (60 * 60 * 24 * 365)) + "年前";
	        } else if (deltime > 60 * 60 * 24 ) {
	            shortstring = (int) (deltime / (60 * 60 * 24 )) + "天前";
	        } else if (deltime > 60 * 60 ) {
	            shortstring = (int) (deltime / (60 * 60 )) + "小时前";
	        } else if (deltime > 60 ) {
	            shortstring = (int) (deltime / (60 )) + "分前";
	        } else if (deltime > 1) {
	            shortstring = deltime + "秒前";
	        }else{
	        	shortstring="1秒前";
	        }	
	    }
	    return shortstring;
	}
	
			
	/**
	 * Private, so instances come only from getInstance.
	 */
	private Util () {
		
		
	}
	private static Util util;
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static Util getInstance(){
		if(util==null){
			util=new Util();
		}
		return util;
	}
	/**
	 * True only for the MEDIA_MOUNTED state, so a read-only mount counts as no card.
	 */
	public boolean hasSDCard(){
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * Returns an empty string when no card is mounted, so callers should test the result with
	 * isEmpty before building paths.
	 */
	public String getExtPath(){
		String str = "";
		if(hasSDCard()){
			str= Environment.getExternalStorageDirectory().getPath();
		}		
		return str;
	}
	
	public String getPackagePath(Activity mActivity) {
		return mActivity.getFilesDir().toString();
	}
	
	
	
	/**
	 * Returns the text after the last '/'. With no slash, lastIndexOf gives -1 and the whole
	 * string comes back; a trailing slash gives "". Null gives "".
	 */
	public String getImageName(String url){
		String imageName = "";
		if(null != url ){
			imageName = url.substring(url.lastIndexOf("/")+1);
		}
		return imageName;
	}
	

	
	
    /**
     * 判断应用当前是否在前台运行
     * @param context
     * @return
     */
    public static boolean appIsForeground(Context context) {
        // True only when a running process whose name equals MainApplication.PACKAGE_NAME has
        // foreground importance; a null process list returns false.
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
        if (appProcesses == null)  
            return false;  
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {  
            if (appProcess.processName.equals(MainApplication.PACKAGE_NAME)  
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
                return true;  
            }  
        }  
        return false;  
    }
    
    /**
	 * 关闭所有已记录的activity并退出进程
	 */
	public static void closeAllActivities(){
		// Finishes each non-null activity in list order, then System.exit(0) ends the process, so
		// no code after a call to this method runs.
		for (int i = 0; i < AllActivitys.allActivityList.size(); i++) {
			if (null != AllActivitys.allActivityList.get(i)) {
				AllActivitys.allActivityList.get(i).finish();
			}
		}
		System.exit(0);
	}
}
