/*
 * Reconnect button handler. It clears the foreground flag, marks the session inactive, and has the
 * session schedule a reconnect for the service, with mode taken from the triggering message's
 * arg1. It then dismisses the shared reconnect dialog.
 */
package com.raltelin.multichat.ui;

import android.view.View;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.service.MPService;

/**
 * Reconnect button clicked
 */
class ReconnectClickListener implements View.OnClickListener {

	final ErrorHandler owner;
	private final Integer service;
	private final int mode;

	ReconnectClickListener(ErrorHandler owner, Integer service, int mode) {
		this.owner = owner;
		this.service = service;
		this.mode = mode;
	}

	public void onClick(View v) {
		MultichatApplication.setForeground(false);
		MPService.getInstance().getSession().active = false;
		MPService.getInstance().getSession().scheduleReconnect(service, mode);
		ErrorHandler.reconnectDialog.dismiss();
	}
}
