package com.raltelin.multichat.ui;

import android.content.Intent;
import android.database.Cursor;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.ChatInfoContract;
import com.raltelin.multichat.datatransfer.FileTransferActivity;

class StartFileTransferTask implements Runnable {

	final ChatWindowActivity activity;	

	StartFileTransferTask(ChatWindowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Looks up the contact for the current conversation, and only the first matching row is
		// used.
		String szwhere = "conversationid='" + activity.conversationId + "'";
		Cursor ccont = MultichatApplication.getInstance().getContentResolver()
			.query(ChatInfoContract.contentUri, null, szwhere, null, null);
		ccont.moveToFirst();
		String szContactId = ccont.getString(ccont.getColumnIndex("contactid"));
		ccont.close();

		Intent intent = new Intent(activity, FileTransferActivity.class);
		intent.putExtra("filemode", "NEW");
		intent.putExtra("contactid", szContactId);
		// Request code 15 keeps the file transfer result apart from the image result, which uses
		// 14.
		activity.startActivityForResult(intent, 15);
	}
}
