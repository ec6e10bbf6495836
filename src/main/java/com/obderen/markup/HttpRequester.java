/*
 * Performs blocking HTTP GET requests with the Apache HttpClient and returns the response body as
 * a string. get and getJson both lead into fetch, which appends the query to the URL, sets the
 * optional headers, runs the request and reads the body through readEntity. Each call creates its
 * own client and shuts it down, so no connection state carries over between calls.
 */
package com.obderen.markup;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

import com.obderen.sdk.SdkLog;

public class HttpRequester {

	public String get(String url, ParamMap params) {
	    return this.getJson(url, params, false);
	}
	
	public String getJson(String url, ParamMap params, boolean jsonRequested) {
		return this.fetch(url, params, jsonRequested, null);
	}
	
	public String fetch(String url, ParamMap params, boolean jsonRequested, String userAgent) {

		HttpClient httpclient = new DefaultHttpClient();
		BasicHttpContext localContext = new BasicHttpContext();
		
		// The query string is appended to url directly, with no separator added here.
		String endpointUrl = url + params.toQueryString();
		SdkLog.logDebug("com.obderen.clientapi", "HTTP Get Query: " + endpointUrl);
		HttpGet httpget = new HttpGet(endpointUrl);
		
		if(userAgent != null) {
			httpget.addHeader("User-Agent", userAgent);
		}
		
		if(jsonRequested) {
			httpget.addHeader("Accept", "application/json;charset=UTF-8;");
		}
		
		// Execute HTTP Get Request
	    String str = null;
	    
		try {
			HttpResponse response = httpclient.execute(httpget, localContext);
			SdkLog.logDebug("com.obderen.clientapi", "Response Code: " + response.getStatusLine().getStatusCode());
			int statusCode = response.getStatusLine().getStatusCode();
			// Only 2xx bodies are read. Any other status leaves str null, so callers get null both
			// for error statuses and for failed requests.
			if(statusCode >= 200 && statusCode < 300) {
				str = this.readEntity(response.getEntity());
			}
			SdkLog.logDebug("com.obderen.clientapi", "Response Text: " + str);
		} catch (Exception e) { 
			SdkLog.logDebug("com.obderen.clientapi", e.getLocalizedMessage());
	    } finally {
			// Shutting down in finally releases this call's client whether or not the request
			// succeeded.
			httpclient.getConnectionManager().shutdown();
		}
		
		return str;
	}
	
	/**
	 * Reads the content in chunks of 4096 chars and decodes it with the platform default charset,
	 * because no charset is passed to InputStreamReader. The stream is closed in finally, and any
	 * failure is rethrown unchecked through sneakyThrow.
	 */
	public String readEntity(HttpEntity entity) {
		try {
			InputStream is = null;
			StringBuffer sb;
			try {
				is = entity.getContent();
				InputStreamReader reader = new InputStreamReader(is);
				sb = new StringBuffer();
				int n = 1;
				// n starts at 1 only so the loop is entered. read returns -1 at end of stream,
				// which ends the loop.
				while(n > 0) {
					char[] b = new char[4096];
					n = reader.read(b);
					if(n > 0) {
						sb.append(b, 0, n);
					}
				}
			} finally {
				if(is != null) {
					is.close();
				}
			}
			return sb.toString();
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows any exception, checked or not, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown unchanged. The
		// RuntimeException return type lets callers write "throw sneakyThrow(t)".
		throw (T) thrown;
	}

}
