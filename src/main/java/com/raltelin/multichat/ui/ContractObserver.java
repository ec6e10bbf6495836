package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Calls restartLoader with 11 on every change. Exceptions are swallowed, so a failed refresh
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
			activity.getSupportLoaderManager().restartLoader(11, null, activity.activity);
		} catch (final Exception e) {}
	}
}
