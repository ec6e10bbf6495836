/*
 * Carries the site id, base URL and user agent for an app wall request. The constructor leaves
 * optionalParams and queryParams null, and MarkupGenerator skips each of them when it is null.
 */
package com.obderen.markup;

import com.obderen.sdk.OptionalParams;

public class AppWallParams {

	private OptionalParams optionalParams;

	private int siteId;
	private String baseUrl;
	private ParamMap queryParams;
	private String userAgent;
	
	public AppWallParams(int siteId, String baseUrl, String userAgent) {
		this.siteId = siteId;
		this.baseUrl = baseUrl;
		this.userAgent = userAgent;
	}

	public OptionalParams getOptionalParams() {
		return optionalParams;
	}
	public int getSiteId() {
		return siteId;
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
