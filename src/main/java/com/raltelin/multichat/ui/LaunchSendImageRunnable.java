/*
 * Starts ClickAndSendActivity with a sendimage extra and marks the container as sending an image.
 * The result comes back under request code 14.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;

import com.raltelin.multichat.datatransfer.ClickAndSendActivity;

class LaunchSendImageRunnable implements Runnable {

    final SwipeFragmentsContainer container;

    LaunchSendImageRunnable(SwipeFragmentsContainer swipeFragmentsContainer) {
        this.container = swipeFragmentsContainer;
    }
	
    public void run() {
        Intent i = new Intent(container, ClickAndSendActivity.class);
        i.putExtra("sendimage", "SendImage");
        this.container.sendingImage = true;
        this.container.startActivityForResult(i, 14);
    }
}
