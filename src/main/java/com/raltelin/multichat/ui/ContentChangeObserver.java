package com.raltelin.multichat.ui;

import android.database.ContentObserver;
import android.os.Handler;

class ContentChangeObserver extends ContentObserver {
	final WithTagListDialog owner;

	public ContentChangeObserver(WithTagListDialog dialog, Handler handler) {
		super(handler);
		this.owner = dialog;
	}

	@Override
	public void onChange(boolean selfChange) {
		// Any failure while refreshing is swallowed, so a change notice never throws out of here.
		try {
			owner.refreshCursor();
		} catch (Exception e) {
		}
	}
}
