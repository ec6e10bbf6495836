/*
 * A lazily created singleton that holds the SDK's server URLs and task objects. The constructor
 * loads a properties file from the classpath and reads each URL from its key, using a built-in
 * default when the key is missing or blank. If loading throws, all five URLs take their defaults
 * together. getInstance creates the instance on the first call with that call's context, and later
 * calls ignore their context argument.
 */
package com.obderen.sdk;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class SdkConfig {

	/** The only instance will be the Singleton. */
	private static SdkConfig instance;
	private boolean enabled = true;
	private long lastTimestamp = 0;

	private ParameterBuilder tracker;

	private String appWallUrl;
	private String adServerUrl;
	private String installTrackingUrl;
	private String sdkDataUserUrl;
	private String sdkDataEventUrl;
	
	/**
	 * Each of these tasks is created once, with the singleton.
	 */
	private final AppWallTask appWallTask;
	private final BannerCacheTask bannerTask;
	
	private boolean initialized = false;
	
	private boolean loggingEnabled = true;
	private boolean testMode = false;
	private boolean debugMode = false;	
	
	private Context context;
	
	

	private SdkConfig(Context context) {
		this.tracker = new ParameterBuilder();
		this.appWallTask = new AppWallTask();
		this.bannerTask = new BannerCacheTask();
		
		// A null context is allowed and only logged as a warning.
		if(context == null) {
			SdkLog.logWarning("com.obderen.sdk", "Loaded Acme without context. This is not preferred.");
		}
		this.context = context;

		// getResource returns null when the file is not on the classpath, so openStream then
		// throws NullPointerException, which leads into the all-defaults catch.
		URL propertyFileUrl = SdkConfig.class.getResource("/com/obderen/config/ObderenConfig.properties");
		Properties properties = new Properties();
		InputStream inputStream = null;

		try {
			inputStream = propertyFileUrl.openStream();
			properties.load(inputStream);
			this.appWallUrl = properties.getProperty("appwall.url");
			
			// Blank values count as missing, so "appwall.url=  " gives the default.
			if(this.appWallUrl == null || this.appWallUrl.trim().equals("")) {
				this.appWallUrl = "http://appwall.example/";
			}
			
			this.adServerUrl = properties.getProperty("adserver.url");
			if(this.adServerUrl == null || this.adServerUrl.trim().equals("")) {
				this.adServerUrl = "http://adserver.example/";
			}
			
			this.sdkDataUserUrl = properties.getProperty("sdk.data.user.data.url");
			if(this.sdkDataUserUrl == null || this.sdkDataUserUrl.trim().equals("")) {
				this.sdkDataUserUrl = "http://userdata.example/v2/user/data";
			}
			
			this.sdkDataEventUrl = properties.getProperty("sdk.data.user.event.url");
			if(this.sdkDataEventUrl == null || this.sdkDataEventUrl.trim().equals("")) {
				this.sdkDataEventUrl = "http://userdata.example/v2/user/event";
			}
			
			this.installTrackingUrl = properties.getProperty("install.tracking.url");
			
			//In case the properties file is missing the install.tracking.url, revert to prod servers.  
			if(this.installTrackingUrl == null || this.installTrackingUrl.trim().equals("")) {
				// The install tracking default is the only one that uses https.
				this.installTrackingUrl = "https://adserver.example/";
			}
		} catch (Exception e) {
			SdkLog.logError("com.obderen.sdk", "Property initialization error: " + e.getMessage());
			SdkLog.logInfo("com.obderen.sdk", "Using default production servers for Acme configuration");
			this.appWallUrl = "http://appwall.example/";
			this.adServerUrl = "http://adserver.example/";
			this.installTrackingUrl = "https://adserver.example/";
			this.sdkDataUserUrl = "http://userdata.example/v2/user/data";
			this.sdkDataEventUrl = "http://userdata.example/v2/user/event";
		} finally {
			// A failure to close is only logged, and the URLs already set are kept.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					SdkLog.logWarning("com.obderen.sdk", "Unable to close properties stream. " + e.getMessage());
				}
			}
		}
	}
	
	String getInstallTrackingUrl() {
		return this.installTrackingUrl;
	}

	public String getAppWallUrl() {
		return this.appWallUrl;
	}

	public String getAdServerUrl() {
		return this.adServerUrl;
	}

	/**
	 * @return SdkConfig Singleton instance.
	 */
	public static synchronized SdkConfig getInstance(Context context) {
		// The method is synchronized, so concurrent first calls create only one instance. The
		// context kept is the one from the first call, which may be null.
		if (instance == null) {
			instance = new SdkConfig(context);
		}
		
		return instance;
	}

}
