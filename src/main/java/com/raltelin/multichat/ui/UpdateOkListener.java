package com.raltelin.multichat.ui;

import android.content.ActivityNotFoundException;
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
    	try {
    		listener.settings.startActivity( intent );
    	} catch (ActivityNotFoundException e) {
    		// Fall back to any app that can view the link
    		try {
    			listener.settings.startActivity( new Intent(Intent.ACTION_VIEW, intent.getData()) );
    		} catch (ActivityNotFoundException e2) {
    			// No app can open the link
    		}
    	}
    	
    	BaseActivity.postMessage(3);
    }
}
