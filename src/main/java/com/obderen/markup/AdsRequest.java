/*
 * Fetches ad markup from an ad server over HTTP GET, choosing the endpoint path and request style
 * from the accept type. getAds switches on the type, resolveEndpoint joins the base URL with a
 * path, and one of three helpers passes the URL and parameters to the inherited fetch methods.
 * HTML requests send the caller's user agent, JSON requests add a JSON Accept header, and XML uses
 * a plain GET.
 */
package com.obderen.markup;

import android.util.Log;

class AdsRequest extends HttpRequester implements ParamHolder {

	private final String htmlEndpoint = "v2/getAds.jsp";
	private final String apiEndpoint = "v2/getAds";
	
	private String fetchAds(ParamMap params, String adsEndpointUrl) {
		return this.get(adsEndpointUrl, params);
	}

	private String fetchAdsWithAgent(ParamMap params, String adsEndpointUrl, String userAgent) {
		return this.fetch(adsEndpointUrl, params, false, userAgent);
	}
	
	private String resolveEndpoint(String baseUrl, AcceptType type) {
		String url = baseUrl.trim();
		if(!url.endsWith("/")) {
			url += "/";
		}
		String adsEndpointUrl;
		
		switch(type) {
			case HTML:
				adsEndpointUrl = url + htmlEndpoint;
				break;
			case XML:
			case JSON:
				adsEndpointUrl = url + apiEndpoint;
				break;
			default:
				throw new UnsupportedOperationException("AcceptType not supported: " + type);
		}
		 
		return adsEndpointUrl;
	}
	private String fetchJsonAds(ParamMap params, String adsEndpointUrl) {
		return this.getJson(adsEndpointUrl, params, true);
	}

	/**
	 * Returns whatever fetch returns, which is null for a non-2xx status or a caught exception.
	 */
	public String getAds(ParamMap params, AcceptType type, String baseUrl, String userAgent) {
		String output;
		switch(type) {
			case HTML:
				String adsEndpointUrl = resolveEndpoint(baseUrl, type);
				Log.d("com.obderen.clientapi", "getAds requestUrl: " + adsEndpointUrl);
				output = fetchAdsWithAgent(params, adsEndpointUrl, userAgent);
				break;
			case XML:
				output = fetchAds(params, resolveEndpoint(baseUrl, type));
				break;
			case JSON:
				output = fetchJsonAds(params, resolveEndpoint(baseUrl, type));
				break;
			default:
				throw new UnsupportedOperationException("AcceptType not supported: " + type);
		}
		return output;
	}

}
