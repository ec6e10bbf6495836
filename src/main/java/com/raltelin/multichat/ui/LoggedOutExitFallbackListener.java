/*
 * Confirm-button handler of the exit dialog shown without a service 6 account: it posts message 3
 * through BaseActivity, then finishes the adapter's activity if one is set.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;

import com.raltelin.multichat.BaseActivity;

class LoggedOutExitFallbackListener implements DialogInterface.OnClickListener {

    final DrawerMenuAdapter owner;
    LoggedOutExitFallbackListener(DrawerMenuAdapter adapter) {
      owner = adapter;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
		BaseActivity.postMessage(3);
        if(owner.activity != null)
            owner.activity.finish();
    }
}
