/*
 * Holds the inputs of one interstitial markup request, which MarkupFetcher.getInterstitialMarkup
 * takes as its only argument. The constructor fixes the site id, ad type id, session id, campaign
 * count, base URL and user agent. No shown code reassigns any field after construction, and
 * callers read the values only through the getters.
 */
package com.obderen.markup;

import com.obderen.sdk.OptionalParams;

public class InterstitialParams {

	private OptionalParams optionalParams;

	private int siteId;
	private int adTypeId;
	private String sessionId;
	private int totalCampaignsRequested;
	private String baseUrl;
	private ParamMap queryParams;
	private String userAgent;

	public InterstitialParams(int siteId, int adTypeId, String sessionId, int totalCampaignsRequested, String baseUrl, String userAgent) {
		this.siteId = siteId;
		this.adTypeId = adTypeId;
		this.sessionId = sessionId;
		this.totalCampaignsRequested = totalCampaignsRequested;
		this.baseUrl = baseUrl;
		this.userAgent = userAgent;
	}

	public OptionalParams getOptionalParams() {
		return optionalParams;
	}
	public int getSiteId() {
		return siteId;
	}
	public int getAdTypeId() {
		return adTypeId;
	}
	public String getSessionId() {
		return sessionId;
	}
	public int getTotalCampaignsRequested() {
		return totalCampaignsRequested;
	}
	public String getBaseUrl() {
		return baseUrl;
	}
	public ParamMap getQueryParams() {
		return queryParams;
	}
	public String getUserAgent() {
		return userAgent;
	}
}
