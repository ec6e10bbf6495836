package com.raltelin.multichat.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.raltelin.multichat.BaseActivity;

class UpdateOkListener implements DialogInterface.OnClickListener {
	final UpdateClickListener listener;

	UpdateOkListener(UpdateClickListener clickListener) {
		super();
		listener = clickListener;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	// Open the update link in the stock browser
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(listener.settings.buildUpdateUrl));
    	intent.addCategory(Intent.CATEGORY_LAUNCHER );
    	// setClassName pins the intent to that browser activity. If it is not installed,
    	// startActivity throws ActivityNotFoundException.
    	intent.setClassName( "com.android.browser", "com.android.browser.BrowserActivity");
    	listener.settings.startActivity( intent );
    	
    	BaseActivity.postMessage(3);
    }
}
