package com.raltelin.multichat.ui;

import android.os.Handler;

/**
 * Holds the one handler that reports a service that could not connect; msg.what is the service
 * code. init() must run on the UI thread, before the login check tasks post to the handler.
 */
public class ThemeHelper {

	private static ThemeHelper instance;

	private final Handler handler = new ErrorHandler2(this);

	public static void init() {
		instance = new ThemeHelper();
	}

	public static ThemeHelper getInstance() {
		return instance;
	}

	public Handler getHandler() {
		return handler;
	}
}
