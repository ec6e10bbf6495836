package openudid.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the OpenUDID library's manager (not served by any registry): keeps one random id per
 * app in SharedPreferences instead of syncing it with other apps' OpenUDID services.
 */
public class OpenUdidManager {
	private static String udid;

	public static synchronized void init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		udid = prefs.getString("openudid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			prefs.edit().putString("openudid", udid).commit();
		}
	}

	public static synchronized boolean isInitialized() {
		return udid != null;
	}

	public static synchronized String getUdid() {
		return udid;
	}
}
