/*
 * Static wrapper over the default SharedPreferences of the context given to setContext, which must
 * be called before any getter or setter. Getters return the stored value or the given default. On
 * a ClassCastException, meaning the key holds another type, they log it and return 0, an empty
 * string or false instead of the default. Setters commit synchronously. initDefaults seeds a few
 * keys through these methods.
 */
package com.raltelin.multichat.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.raltelin.multichat.util.CommonUtilFunctions;

public class Prefs {

	/**
	 * Null until setContext is called; every method passes it to getDefaultSharedPreferences.
	 */
	private static Context appContext = null;
	
	public static int getPrefInt(String prefName, int def) {
		int iRet = 0;

		try {
			iRet = PreferenceManager.getDefaultSharedPreferences(appContext)
					.getInt(prefName, def);
		} catch (ClassCastException e) {
	                CommonUtilFunctions.logDebug("MultichatPrefError - GetMPPreferencesInt : ", e.getMessage());
		}

		return iRet;
	}

	public static String getPrefString(String prefName, String def) {
		String sRet = "";

		try {
			sRet = PreferenceManager.getDefaultSharedPreferences(appContext)
					.getString(prefName, def);
		} catch (ClassCastException e) {
                    CommonUtilFunctions.logDebug("MultichatPrefError - GetMPPreferences : ", e.getMessage());
		}

		return sRet;
	}

	/**
	 * Disables animations on API 10 and below. Turns by_status on whenever only_online is false or
	 * absent, then makes sure show_help_first_time exists.
	 */
	public static void initDefaults() {
		// desactivamos las animaciones en android 2.3 y menores.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
			Prefs.setPrefBool("enable_animations", false);

		if (!Prefs.getPrefBool("only_online", false))
			Prefs.setPrefBool("by_status", true);
		
		// A missing key reads as true and is written back as true, so the key is stored afterward;
		// a stored false is left unchanged.
		if ( Prefs.getPrefBool("show_help_first_time", true) ) {
			Prefs.setPrefBool("show_help_first_time", true);
		}		
	}

	/**
	 * Stores the context for all later calls.
	 */
	public static void setContext(Context context){
		Prefs.appContext = context;
	}
	
	public static boolean getPrefBool(String prefName, boolean def) {
		boolean bRet = false;
		try {
			bRet = PreferenceManager.getDefaultSharedPreferences(appContext)
					.getBoolean(prefName, def);
		} catch (ClassCastException e) {
			CommonUtilFunctions.logDebug("MultichatPrefError - GetMPPreferencesBool : ", e.getMessage());
		}
		return bRet;
	}

	public static void setPrefInt(String prefName, int value) {
		try {
			SharedPreferences.Editor prefs = PreferenceManager
					.getDefaultSharedPreferences(appContext).edit();
			prefs.putInt(prefName, value);
			// commit writes synchronously and blocks the caller; its boolean result is ignored.
			prefs.commit();
		} catch (ClassCastException e) {
                        CommonUtilFunctions.logDebug("MultichatPrefError - SetMPPreferences int : ", e.getMessage());
		}
	}

	public static void setPrefString(String prefName, String value) {
		try {
			SharedPreferences.Editor prefs = PreferenceManager
					.getDefaultSharedPreferences(appContext).edit();
			prefs.putString(prefName, value);
			prefs.commit();
		} catch (ClassCastException e) {
			CommonUtilFunctions.logDebug("MultichatPrefError - SetMPPreferences string : ", e.getMessage());
		}
	}

	public static void setPrefBool(String prefName, boolean value) {
		try {
			SharedPreferences.Editor prefs = PreferenceManager
					.getDefaultSharedPreferences(appContext).edit();
			prefs.putBoolean(prefName, value);
			prefs.commit();
		} catch (ClassCastException e) {
                        CommonUtilFunctions.logDebug("MultichatPrefError - SetMPPreferences bool : ", e.getMessage());
		}
	}
}
