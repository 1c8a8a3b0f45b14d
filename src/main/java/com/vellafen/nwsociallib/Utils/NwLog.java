/*
 * Sits in front of android.util.Log and shares static settings for on/off, minimum level and
 * default tag. Each d, e, i and w method forwards to Log only when logging is on and the
 * configured level is at or below that method's Log priority. Otherwise it returns 0 and logs
 * nothing. The one-string forms use the shared tag, and the varargs forms build the message with
 * String.format first. With Android's priorities DEBUG 3, INFO 4, WARN 5 and ERROR 6, setting the
 * level to Log.WARN lets w and e through and silences d and i.
 */
package com.vellafen.nwsociallib.Utils;

import android.util.Log;

import com.vellafen.nwsociallib.NwSocialLibConstants;

public class NwLog {
	
    /**
     * Logging stays off until setLogEnabled(true) is called, whatever the level is.
     */
    private static boolean logEnabled = false;
    private static int logLevel = NwSocialLibConstants.NwLogLevel.NwLogLevelError.GetValue();
    private static String nwLogTag = "NwLog";
    
    public static void setLogEnabled(boolean enable) {
    	logEnabled = enable;
    }
    
    public static void setLogLevel(int level) {
    	logLevel = level;
    }
    
    public static void setLogTag(String tag) {
    	nwLogTag = tag;
    }
    
    /**
     * Ignores logEnabled and logLevel; it only asks Android whether the tag is loggable at DEBUG.
     */
    public static boolean isLoggable(String tag) {
    	boolean result = Log.isLoggable(tag, Log.DEBUG);
    	return result;
    }
 
    public static int d(String msg) {
    	return d(nwLogTag, msg);
    }

    /**
     * Java picks the most specific overload, so d("text") goes to d(String) and d("fmt %s", "x")
     * goes to d(String tag, String msg). That two-string call treats the format as a tag, and this
     * varargs form is reached only with a non-String argument or with two or more arguments.
     */
    public static int d(String msg, Object... args) {
    	return d(String.format(msg, args));
    }
    
    public static int d(String tag, String msg, Throwable tr) {
    	int errorCode = 0;
    	// The result is Log's return value when the message is written, and 0 when it is
    	// suppressed.
    	if((logEnabled) && (logLevel <= Log.DEBUG)) {
    		errorCode = Log.d(tag, msg, tr);
    	}
    	return errorCode;
    }
    
    public static int d(String tag, String msg) {
    	int errorCode = 0;
    	if((logEnabled) && (logLevel <= Log.DEBUG)) {
    		errorCode = Log.d(tag, msg);
    	}
    	return errorCode;
    }
    
    public static int e(String msg) {
    	return e(nwLogTag, msg);
    }

    /**
     * The same overload rule applies: e("fmt %s", "x") resolves to e(tag, msg), not to this
     * method.
     */
    public static int e(String msg, Object... args) {
    	return e(String.format(msg, args));
    }
    
    public static int e(String tag, String msg, Throwable tr) {
    	int errorCode = 0;
    	if((logEnabled) && (logLevel <= Log.ERROR)) {
    		errorCode = Log.e(tag, msg, tr);
    	}
    	return errorCode;
    }
    
    public static int e(String tag, String msg) {
    	int errorCode = 0;
    	if((logEnabled) && (logLevel <= Log.ERROR)) {
    		errorCode = Log.e(tag, msg);
    	}
    	return errorCode;
    }
    
    public static int i(String msg) {
    	return i(nwLogTag, msg);
    }

    public static int i(String msg, Object... args) {
    	return i(String.format(msg, args));
    }
    
    public static int i(String tag, String msg, Throwable tr) {
    	int errorCode = 0;
    	if((logEnabled) && (logLevel <= Log.INFO)) {
    		errorCode = Log.i(tag, msg, tr);
    	}
    	return errorCode;
    }
    
    public static int i(String tag, String msg) {
    	int errorCode = 0;
    	if((logEnabled) && (logLevel <= Log.INFO)) {
    		errorCode = Log.i(tag, msg);
    	}
    	return errorCode;
    }
    
    public static int w(String msg) {
    	return w(nwLogTag, msg);
    }

    public static int w(String msg, Object... args) {
    	return w(String.format(msg, args));
    }
    
    public static int w(String tag, String msg, Throwable tr) {
    	int errorCode = 0;
    	if((logEnabled) && (logLevel <= Log.WARN)) {
    		errorCode = Log.w(tag, msg, tr);
    	}
    	return errorCode;
    }
    
    public static int w(String tag, String msg) {
    	int errorCode = 0;
    	if((logEnabled) && (logLevel <= Log.WARN)) {
    		errorCode = Log.w(tag, msg);
    	}
    	return errorCode;
    }
    
    /**
     * True when the given level is at or below the configured one. For example, with the
     * configured level at 6, querying 3 gives true and querying 7 gives false.
     */
    public static boolean isLogLevelEnabled(int level) {
    	return (logEnabled) && (level <= logLevel);
    }
    
    public static boolean isLogEnabled() {
    	return logEnabled;
    }
}
