/*
 * Forwards url and params unchanged to the inherited get and returns its String result.
 */
package com.obderen.markup;

public class TrackingClient extends HttpRequester {

	public String send(String url, ParamMap params) {
		return this.get(url, params);
	}
}
