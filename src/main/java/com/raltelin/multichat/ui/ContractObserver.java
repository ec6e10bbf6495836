package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Calls activity.f().b with 11 on every change. Exceptions are swallowed, so a failed refresh
 * never leaves the handler.
 */
class ContractObserver extends ContentObserver {
	public ContractObserver(final ContractActivity a, final Handler handler) {
		super(handler);
		activity = a;
	}
	final ContractActivity activity;
	@Override
	public void onChange(final boolean selfChange) {
		try {
			activity.f().b(11, null, activity.activity);
		} catch (final Exception e) {}
	}
}
