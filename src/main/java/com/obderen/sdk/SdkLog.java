package com.obderen.sdk;

import android.util.Log;

/**
 * A wrapper for the native Log library.
 * The methods in this class will filter out the logs configured for higher levels.  
 */
public class SdkLog {

	public static void logDebug(String tag, String msg) {
		if(Log.isLoggable(tag, Log.DEBUG))
			Log.d(tag, msg);
	}
	
	public static void logErrorWithException(String tag, String msg, Exception e) {
		if(Log.isLoggable(tag, Log.ERROR))
			Log.e(tag, msg, e);
	}
	
	public static void logInfo(String tag, String msg) {
		if(Log.isLoggable(tag, Log.INFO))
			Log.i(tag, msg);
	}
	
	public static void logError(String tag, String msg) {
		if(Log.isLoggable(tag, Log.ERROR))
			Log.e(tag, msg);
	}
	
	public static void logVerbose(String tag, String msg) {
		if(Log.isLoggable(tag, Log.VERBOSE))
			Log.v(tag, msg);
	}
	
	public static void logWarning(String tag, String msg) {
		if(Log.isLoggable(tag, Log.WARN))
			Log.w(tag, msg);
	}

}
