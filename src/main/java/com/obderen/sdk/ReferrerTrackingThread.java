/*
 * Sends install tracking data for a referrer on a worker thread, then stops the owning service.
 * run initializes ParameterBuilder with the application context, builds the parameters from the
 * referrer, and sends them to the install tracking URL from SdkConfig. Every failure is logged
 * with its exception.
 */
package com.obderen.sdk;

import android.content.Context;

import com.obderen.markup.ParamMap;
import com.obderen.markup.TrackingClient;

class ReferrerTrackingThread extends Thread {
	final ObderenReferrerService service;
	final Context context;
	final String referrer;

	public ReferrerTrackingThread(ObderenReferrerService service, String referrer) {
		super();
		this.service = service;
		this.context = service.getApplicationContext();
		this.referrer = referrer;
	}

	@Override
	public void run() {
		try {
			SdkLog.logInfo("ObderenReferrerService", "Sending install tracking data to Acme");
			
			ParameterBuilder.init(context);
			SdkLog.logDebug("ObderenReferrerService", "UsageTrackingParameterBuilder init() complete");
			
	        ParameterBuilder paramBuilder = new ParameterBuilder();
	        
	        //Append all parameters to request parameters
			ParamMap params = paramBuilder.buildParameters(context, referrer);
			
			TrackingClient trackingClient = new TrackingClient();
			trackingClient.send(SdkConfig.getInstance(service.self).getInstallTrackingUrl(), params);
		} catch(Exception e) {
			SdkLog.logErrorWithException("ObderenReferrerService", "Error when sending Acme install: " + e.getMessage(), e);
		} finally {
			// Runs on success and on failure. stopSelf with no start id stops the service no
			// matter how many start commands it has received.
			service.stopSelf();
		}
	}
}
