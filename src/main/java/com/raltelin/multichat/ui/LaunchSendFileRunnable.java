package com.raltelin.multichat.ui;

import android.content.Intent;

class LaunchSendFileRunnable implements Runnable {

    final SwipeFragmentsContainer container;

    LaunchSendFileRunnable(SwipeFragmentsContainer swipeFragmentsContainer) {
        this.container = swipeFragmentsContainer;
    }

    /**
     * Opens a picture chooser. The result comes back to the container with request code 15.
     */
    public void run() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        this.container.startActivityForResult(Intent.createChooser(i, "Select Picture"), 15);
    }
}
