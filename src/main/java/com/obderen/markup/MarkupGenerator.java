/*
 * Builds query parameters for app wall and interstitial requests and fetches the markup for each.
 * Each public method turns its params object into a ParamMap, then passes it with the base URL and
 * user agent to a request class. Interstitial markup is also checked for emptiness and wrapped in
 * an HTML page before it is returned.
 */
package com.obderen.markup;

import com.obderen.sdk.OptionalParams;

public class MarkupGenerator implements MarkupFetcher {

	/**
	 * The fixed siteId and sdk keys go in before the optional params. buildInterstitialParams uses
	 * the opposite order, so the two methods apply their sources in different orders.
	 */
	private ParamMap buildAppWallParams(AppWallParams appWallParams) {
		ParamMap queryParams = new ParamMap();
		queryParams.put("siteId", Integer.toString(appWallParams.getSiteId()));
		queryParams.put("sdk", "true");
		
		OptionalParams optionalParams = appWallParams.getOptionalParams();
		if(optionalParams != null) {
			optionalParams.addParams(queryParams);
		}
		
		ParamMap additionalParams = appWallParams.getQueryParams();
		if(additionalParams != null) {
			queryParams.putAll(additionalParams);
		}
		
		return queryParams;
	}
	
	/**
	 * Optional params are added first, then the fixed keys, then any additional query params.
	 * sessionId is put as given.
	 */
	private ParamMap buildInterstitialParams(InterstitialParams interstitialParams) {
		ParamMap queryParams = new ParamMap();
		
		OptionalParams optionalParams = interstitialParams.getOptionalParams();
		if(optionalParams != null) {
			optionalParams.addParams(queryParams);
		}
		
		queryParams.put("siteId", Integer.toString(interstitialParams.getSiteId()));
		queryParams.put("adTypeId", Integer.toString(interstitialParams.getAdTypeId()));
		queryParams.put("sessionId", interstitialParams.getSessionId());
		queryParams.put("totalCampaignsRequested", Integer.toString(interstitialParams.getTotalCampaignsRequested()));
		ParamMap additionalParams = interstitialParams.getQueryParams();
		
		
		if(additionalParams != null) {
			queryParams.putAll(additionalParams);
		}
		
		return queryParams;
	}
	
	/**
	 * The base URL is used as the whole request URL, with no endpoint path appended. The result is
	 * null when the fetch fails.
	 */
	public String getAppWallMarkup(AppWallParams appWallParams) {
		ParamMap queryParams = buildAppWallParams(appWallParams);
		AppWallRequest req = new AppWallRequest();
		return req.fetchAppWall(queryParams, appWallParams.getBaseUrl(), appWallParams.getUserAgent());
	}
	
	@Override
	public String getInterstitialMarkup(InterstitialParams interstitialParams) {
		ParamMap queryParams = buildInterstitialParams(interstitialParams);
		AdsRequest request = new AdsRequest();
		String markup = request.getAds(queryParams, AcceptType.HTML, interstitialParams.getBaseUrl(), interstitialParams.getUserAgent());
		// A null or blank response becomes a NoBannerException that carries the query parameters,
		// so empty markup is never returned.
		if(markup == null || markup.trim().equals(""))
			throw new NoBannerException("No banner for params: " + queryParams);
		// The markup is placed inside a script element, in a page whose style sets margin and
		// padding to zero on every element.
		return String.format("<html><head><style>* {margin:0;padding:0;} </style></head><script type='text/javascript'>%s</script></html>", markup);
	}
}
