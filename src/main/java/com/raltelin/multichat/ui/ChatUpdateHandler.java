/*
 * Handler that turns integer message codes into content-provider updates for the chat screen, on
 * the thread whose looper it was created with. Some codes only notify observers of the message and
 * file-transfer URIs so their cursors requery. Others first write a progressStatus into every
 * file-transfer row whose state is 25 and then notify the message URI. Codes not listed are
 * ignored.
 */
package com.raltelin.multichat.ui;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Message;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.FileTransferContract;
import com.raltelin.multichat.database.MessageContract;

class ChatUpdateHandler extends Handler {
	final ChatWindowActivity activity;

	ChatUpdateHandler(ChatWindowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		ContentValues cv;
		switch (msg.what) {

		case 106:
			activity.getContentResolver().notifyChange(
					MessageContract.contentUri, null);
			activity.getContentResolver().notifyChange(
					FileTransferContract.contentUri, null);
			break;

		case 1:
			int instCount = msg.arg1 + 1;
			// arg1 is taken as a zero-based instance index, so with instanceCount 4 and arg1 1 the
			// progress is (2*100)/4 = 50; integer division truncates, and an instanceCount of zero
			// throws ArithmeticException.
			int progress = (instCount * 100) / LoadingProgressBar.instanceCount;
			cv = new ContentValues();
			cv.put("progressStatus", progress);
			MultichatApplication
					.getInstance()
					.getAppContext()
					.getContentResolver()
					.update(FileTransferContract.contentUri, cv,
							"state=25", null);
			MultichatApplication.getInstance().getAppContext()
					.getContentResolver()
					.notifyChange(MessageContract.contentUri, null);
			break;

		case 26:
			MultichatApplication.getInstance().getAppContext()
					.getContentResolver()
					.notifyChange(MessageContract.contentUri, null);
			break;

		case 29:
			// Here arg1 is already the progress value and is written unchanged.
			int statusValue = msg.arg1;
			cv = new ContentValues();
			cv.put("progressStatus", statusValue);
			MultichatApplication
					.getInstance()
					.getAppContext()
					.getContentResolver()
					.update(FileTransferContract.contentUri, cv,
							"state=25", null);
			MultichatApplication.getInstance().getAppContext()
					.getContentResolver()
					.notifyChange(MessageContract.contentUri, null);
		default:
			break;
		}
	}
}
