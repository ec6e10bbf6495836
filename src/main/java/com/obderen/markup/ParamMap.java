package com.obderen.markup;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters in insertion order.
 */
public class ParamMap extends LinkedHashMap<String, String> {

	/**
	 * @return "?name=value&..." with names and values URL-encoded (a null value as empty), or "" when empty
	 */
	public String toQueryString() {
		StringBuilder query = new StringBuilder();
		try {
			for(Map.Entry<String, String> param : this.entrySet()) {
				query.append(query.length() == 0 ? "?" : "&");
				query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=");
				query.append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return query.toString();
	}
}
