/*
 * Decides whether a server version string is newer than the installed one by comparing
 * dot-separated numeric segments from left to right.
 */
package com.galmetra.android.midh.util;

public class AppUpdateUtil {
	
	/**
	 * 判断传入的两个版本号进行比较
	 * 比较的方法是 x.a.b
	 * 1.任一版本号为null时返回false
	 * 2.版本号段数必须相等
	 * 
	 * eg：1.0.1  
	 * false 服务器版本号小于或者等于当前版本
	 * true  服务器版本号大于当前版本
	 * */
	
	public static boolean isNeedUpdate (String currentVersion , String serverVersion){
		if(currentVersion == null || serverVersion == null)
			return false;
		String [] currentV = currentVersion.split("\\."); 
		String [] serverV = serverVersion.split("\\.");
		if(currentV.length != serverV.length)
			return false;
		
		//判断i位是否需要升级
		int i = 0;
		
		// Segments are compared as integers, not as text, so 1.10.0 is newer than 1.9.0; the first
		// differing segment decides, e.g. current 1.2.5 against server 1.3.0 returns true at the
		// second segment. A non-numeric segment makes parseInt throw NumberFormatException.
		int currentVA = Integer.parseInt(currentV[i]);
		int serverVA = Integer.parseInt(serverV[i]);
		if(currentVA < serverVA)
			return true;
		else if(currentVA > serverVA)
			return false;
		i = i+1;
		
		int currentV1 = Integer.parseInt(currentV[i]);
		int serverV1 = Integer.parseInt(serverV[i]);
		if(currentV1 < serverV1)
			return true;
		else if(currentV1 > serverV1)
			return false;
		i = i+1;
		
		// Only the first three segments are read, so a difference in a fourth segment is ignored,
		// and equal versions return false.
		int currentV2 = Integer.parseInt(currentV[i]);
		int serverV2 = Integer.parseInt(serverV[i]);
		return currentV2 < serverV2;
	}
	

}
