package com.obderen.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * This class receives the referral intent.
 */
public class ReferrerReceiver extends BroadcastReceiver {
	private static final Pattern REFERRER_PATTERN = Pattern.compile("OBDEREN[0-9]+");
	
	/**
	 * Extracts the referrer code from the INSTALL_REFERRER intent
	 * @param referrer the raw referrer from the intent
	 * @return a valid referrer code or null if no valid code could be found
	 */
	private String extractReferrer(String referrer) {
		String result = null;
		try {
			if(referrer != null) {
				referrer = URLDecoder.decode(referrer, "UTF-8");
				
				// if the referrer contains OBDEREN* then we're done
				if(!referrer.contains("=") && isObderenReferrer(referrer)){
					
					result = referrer;
				} else {
					// check for the presence of referrer=OBDEREN* in the string
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					Scanner scanner = new Scanner(referrer).useDelimiter("&");
					URLEncodedUtils.parse(params, scanner, "UTF-8");
					
					// find the referrer query param
					for(NameValuePair param : params) {
						SdkLog.logDebug("ObderenReferrerHandler", 
								String.format("Query Param Name = %s Value = %s", 
										param.getName(), param.getValue()));
						
						if(isObderenReferrer(param.getValue())) {
							result = param.getValue();
							break;
						}
					}
				}
				if(result != null) {
					SdkLog.logInfo("ObderenReferrerHandler", "Found referrer: " + result);
				}
			}
				
		} catch (Exception e) {
			SdkLog.logError("ObderenReferrerHandler",
					e.getMessage());
		}
		return result;
	}
	
	/**
	 * Tests that a string matches the referrer code pattern
	 * @param value a string for testing
	 * @return true if the string is a referrer code and false otherwise
	 */
	private static boolean isObderenReferrer(String value) {
		return value == null ? false : REFERRER_PATTERN.matcher(value).matches();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			SdkLog.logDebug("ObderenReferrerHandler", "Not processing install further. This is not the INSTALL_REFERRER intent.");
			return;
		}
	
		try {
			//Retrieve extras from intent
			Bundle extras = intent.getExtras();
			if(extras == null){
				SdkLog.logDebug("ObderenReferrerHandler", "Not processing install further.  Referrer is not available.");
				return;
			}
			String referrer = extractReferrer(extras.getString("referrer"));
			
			// Check referrer
			if(referrer == null){			
				SdkLog.logDebug("ObderenReferrerHandler", "Not processing install further. We're not processing an Acme referrer.");
				return;
			}
			
			SdkLog.logDebug("ObderenReferrerHandler", "I'm an Acme referrer");
			
			// test the connection - this method is located in NetworkUtils
			if (NetworkUtils.isNetworkAvailable(context)) {
				//continue with install tracking
				
				//create service intent
				SdkLog.logDebug("ObderenReferrerHandler", "Starting ObderenReferrerService");
				Intent obderenReferrerServiceIntent = new Intent(context, ObderenReferrerService.class);
				obderenReferrerServiceIntent.putExtra("com.obderen.sdk.EXTRA_OBDEREN_REFERRER", referrer);
				
				// schedule the intent
				context.startService(obderenReferrerServiceIntent);
			} else {
				SdkLog.logDebug("ObderenReferrerHandler", "There is no active network connection.");
			}

		} catch (Exception e) {
			SdkLog.logError("ObderenReferrerHandler",
					e.getMessage());
		}
	}
}
