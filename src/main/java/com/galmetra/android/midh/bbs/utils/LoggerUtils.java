/*
 * Thin wrappers over android.util.Log at debug, warn and error levels. Overloads without a tag use
 * the fixed commonTarget tag, and the error forms without a message pass an empty message along
 * with the stack trace.
 */
package com.galmetra.android.midh.bbs.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LoggerUtils {
    private static String commonTarget = "com.galmetra.android.mc";
    
    public static void debug(String target,String msg){
        Log.d(target,msg);
    }
    
    public static void debug(String msg){
        Log.d(commonTarget,msg);
    }
    
    public static void warn(String target,String msg){
        Log.w(target,msg);
    }
    
    public static void warn(String msg){
        Log.w(commonTarget,msg);
    }
    
    public static void error(String target,String msg,Throwable e){
        Log.e(target,msg, e);
    }
    
    public static void error(String target,Throwable e){
        Log.e(target, "", e);
    }
    
    public static void error(Throwable e){
        Log.e(commonTarget, "", e);
    }
}
