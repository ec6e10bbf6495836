package com.raltelin.multichat.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Handler counting finished page loads; hides the progress view once all of them have loaded
 */
class NewsCountdownHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
    	super.handleMessage(msg);
    	
    	// Every message counts as one finished load, whatever its content.
    	TelcelNewsActivity.pendingCount = TelcelNewsActivity.pendingCount + 1;
    	
    	// Uses equality, so the view is hidden once, when pendingCount reaches newsCount. The counter is
    	// not reset here.
    	if (TelcelNewsActivity.pendingCount == TelcelNewsActivity.newsCount && TelcelNewsActivity.loadingProgressBar != null) {
            TelcelNewsActivity.loadingProgressBar.setVisibility(View.GONE);
        }
    }	
}
