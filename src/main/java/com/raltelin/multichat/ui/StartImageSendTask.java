package com.raltelin.multichat.ui;

import android.content.Intent;

import com.raltelin.multichat.datatransfer.ClickAndSendActivity;

class StartImageSendTask implements Runnable {

	final ChatWindowActivity activity;

	StartImageSendTask(ChatWindowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		Intent intent = new Intent(activity, ClickAndSendActivity.class);

		intent.putExtra("sendimage", "SendImage");

		// Request code 14 identifies this result when it comes back to the activity.
		activity.startActivityForResult(intent, 14);
	}
}
