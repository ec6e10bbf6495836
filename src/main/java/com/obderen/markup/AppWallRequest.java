/*
 * Fetches app wall markup with a plain GET that sends the given user agent and no JSON Accept
 * header.
 */
package com.obderen.markup;

class AppWallRequest extends HttpRequester {

	public String fetchAppWall(ParamMap params, String appWallUrl, String userAgent) {
		return this.fetch(appWallUrl, params, false, userAgent);
	}

}
