/*
 * Reacts to connectivity broadcasts by restarting the session once the device is connected;
 * disconnect events and broadcasts without extras do nothing. While the splash screen is the
 * current context, close-together events are dropped; otherwise the session is marked inactive and
 * a reconnect is scheduled. On any other screen, a reconnect and a pause message are posted and
 * the reconnect dialog is dismissed.
 */
package com.raltelin.multichat.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.ui.SplashScreen;
import com.raltelin.multichat.ui.ErrorHandler;
import com.raltelin.multichat.util.CommonUtilFunctions;

public class NetworkStateReceiver extends BroadcastReceiver {

	/**
	 * These are static, so the debounce window carries over between receiver instances; only
	 * splash-screen events update them.
	 */
	private static long previousEventTime = 0L;
	private static long lastEventTime = 0L;


	@Override
	public void onReceive(final Context context, final Intent intent) {
		try {
			if(intent.getExtras() != null) { 
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
				NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
				if(activeNetwork != null) {
					if(activeNetwork.isConnected()) { // connected to the internet
						if(CommonUtilFunctions.getContext() instanceof SplashScreen) {
							previousEventTime = lastEventTime;
							lastEventTime = System.currentTimeMillis();
							// ignore connectivity events that arrive in quick succession
							if((lastEventTime - previousEventTime) >= 2500) {
								if(MPService.getInstance().getSession() != null){
									ErrorHandler splashUiState = MPService.getInstance().getSession().getUiState();
									if(splashUiState != null) {
										splashUiState.sendEmptyMessageDelayed(123456, 500);
									}
									MPService.getInstance().getSession().active = false;
									MPService.getInstance().getSession().scheduleReconnect(2, 0);
								}
							}
						} else {
							if(MPService.getInstance().getSession() != null){
								MPService.getInstance().getSession().scheduleReconnect(4, 0);
								MPService.getInstance().getSession().postPauseMessage();

								ErrorHandler uiState = MPService.getInstance().getSession().getUiState();
								if(uiState != null) {
									uiState.dismissReconnectDialog();
								}
							}
						}
					}
				}
			}
		} catch(Exception e) {
			// Any exception in the handling above is logged and swallowed here, so onReceive
			// itself does not throw.
			CommonUtilFunctions.logDebug("RECONNECTING", "Exception: " + e.getMessage());
		}
	}
}
