/*
 * Adds extra query parameters to a ParamMap. Entries in optionalParams are encoded into one query
 * string stored under the key "optionalParams", while entries in params are copied in directly.
 * Both maps are raw, and each key and value is cast to String, so a non-String entry throws
 * ClassCastException.
 */
package com.obderen.sdk;

import android.net.Uri;

import com.obderen.markup.ParamMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OptionalParams {
	protected HashMap optionalParams;
	protected HashMap params;

	/**
	 * Throws if optionalParams is null, which addParams checks first. {a=1, b=x y} becomes
	 * "a=1&b=x%20y", in HashMap iteration order.
	 */
	public String buildOptionalQuery() {
		Uri.Builder builder = new Uri.Builder();
		
		Iterator it = this.optionalParams.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			builder.appendQueryParameter((String) pairs.getKey(), (String) pairs.getValue());
		}
		
		return builder.build().getEncodedQuery();
	}
	
	public void addParams(ParamMap queryParams) {
		if(this.optionalParams != null && this.optionalParams.size() > 0) {
			String optionalQueryString = this.buildOptionalQuery();
			queryParams.put("optionalParams", optionalQueryString);
		}
		
		if(this.params != null && this.params.size() > 0) {
			Iterator it = this.params.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry pairs = (Map.Entry) it.next();
				queryParams.put((String) pairs.getKey(), (String) pairs.getValue());
			}
		}
	}
}
