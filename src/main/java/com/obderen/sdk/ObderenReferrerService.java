/*
 * A service that starts install tracking for the referrer code passed in its start intent. Each
 * start command spawns a ReferrerTrackingThread, which sends the data and then stops the service.
 * A null intent stops the service at once.
 */
package com.obderen.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ObderenReferrerService extends Service {

	/**
	 * Refers to this instance. ReferrerTrackingThread passes it to SdkConfig.getInstance.
	 */
	public ObderenReferrerService self = this;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service only runs through startService.
		return null;
	}


	@Override
	public void onCreate() {
		SdkLog.logDebug("ObderenReferrerService", "ObderenReferrerService onCreate()");
		super.onCreate();
	}


	@Override
	public void onDestroy() {
		SdkLog.logDebug("ObderenReferrerService", "ObderenReferrerService onDestroy()");
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String referrer = intent.getStringExtra("com.obderen.sdk.EXTRA_OBDEREN_REFERRER");
			Thread thread = new ReferrerTrackingThread(this, referrer);
			thread.start();
		} else {
			SdkLog.logInfo("ObderenReferrerService", "Null intent passed to ObderenReferrerService.  Install tracking will not continue.");
			this.stopSelf();
		}
		// START_NOT_STICKY means the system does not restart the service after its process is
		// killed, until a new start request arrives.
		return Service.START_NOT_STICKY;
	}


}
