/*
 * Runs one HTTP request in the background and reports the outcome to a SessionManager. configure
 * must be called before execute to set the body, URI, method, ids and a default error code.
 * doInBackground calls HttpConnector, and onPostExecute passes requestId, callbackId, the possibly
 * updated error code and the response text to the session's onResponse.
 */
package com.raltelin.multichat.network;

import android.os.AsyncTask;

import com.raltelin.multichat.parser.MultichatException;
import com.raltelin.multichat.session.SessionManager;

public class ServerRequestTask extends	AsyncTask {

	final NetworkTaskOwner owner;
	private String requestBody;
	private int requestType;
	private String requestUri;
	private int callbackId;
	private int errorCode;
	private int attemptCount;
	private SessionManager callback;
	private int requestId;

	public ServerRequestTask(NetworkTaskOwner owner) {
		this.owner = owner;
	}

	protected  String requestWithRetry(String... responseData) {
		boolean finished = false;
		String result = "";
		// configure resets attemptCount to 0, so the loop body runs exactly once; a 1001 failure
		// leaves finished false, but attemptCount has reached 1 and the loop ends.
		while((!finished) && (attemptCount < 1)) {
			try {
				result = HttpConnector.sendRequest(requestBody, requestUri, requestType);
				finished = true;
			} catch (MultichatException e) {
				// 1002 becomes 7, 7000 becomes 8, 1001 becomes 6, 7002 becomes 131 and 989898
				// becomes 120. Any other code keeps the configured errorCode, and result stays
				// empty.
				switch(e.getCode())
				{
				case 1002:
					finished = true;
					errorCode = 7;
					break;
				case 7000:
					finished = true;
					errorCode = 8;
					break;
				case 1001:
					finished = false;
					errorCode = 6;
					break;
				case 7002:
					finished = true;
					errorCode = 131;
					break;
				    case 989898:
				    	finished = true;
				    	 errorCode = 120;
			}
			} catch (Exception e) {
			} finally {
				attemptCount += 1;
			}
		}
		return result;
	}

	public void configure(int requestId, String requestBody, String requestUri, int requestType, int callbackId, int errorCode,	SessionManager session) {
		this.requestBody = requestBody;
		this.requestUri = requestUri;
		this.requestType = requestType;
		this.callbackId = callbackId;
		this.errorCode = errorCode;
		this.callback = session;
		this.attemptCount = 0;
		this.requestId = requestId;
	}

	@Override
	protected void onPostExecute(Object data) {
		deliverResult((String) data);
	}

	protected void deliverResult(String responseData)
	{
		super.onPostExecute(responseData);
		callback.onResponse(requestId, callbackId, errorCode, responseData);
	}

	@Override
	protected Object doInBackground(Object... params) {
		return requestWithRetry();
	}
}
