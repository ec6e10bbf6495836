/*
 * onItemClick builds a FileTransferMessage from the tapped chat row and keeps it in offer; the
 * dialog's buttons then call onClick, which reads that offer. So onClick depends on a tap having
 * set offer first. Accepting only launches the folder picker; declining sends the offer and
 * updates the database here.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.raltelin.multichat.R;
import com.raltelin.multichat.database.FileTransferContract;
import com.raltelin.multichat.datatransfer.FileTransferActivity;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.FileTransferMessage;
import com.raltelin.multichat.session.Scope;

/**
 * Taps on the chat's rows. A file that the contact offers, while still offered (state 30), asks
 * whether to take it: accepting picks the folder to save it in (FileTransferActivity in SAVE mode,
 * whose result 16 accepts the transfer), declining refuses it (40) and marks it denied (22).
 */
class FileOfferClickListener implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {
	final ChatWindowActivity activity;
	/**
	 * Overwritten on each tap that passes the row checks, so the dialog acts on the most recent
	 * offer.
	 */
	private FileTransferMessage offer;

	FileOfferClickListener(ChatWindowActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cursor is shared with the adapter; moving it to the tapped position reads that row's
		// columns.
		Cursor row = ChatWindowActivity.messageAdapter.getCursor();
		row.moveToPosition(position);
		// Only rows with messagetype 1 and a non-null contactid go on; every other tap is ignored.
		if (row.getShort(row.getColumnIndex("messagetype")) != 1 || row.getString(row.getColumnIndex("contactid")) == null)
			return;
		offer = new FileTransferMessage(new Scope());
		offer.type = row.getInt(row.getColumnIndex("userservice"));
		offer.chatId = row.getString(row.getColumnIndex("chatid"));
		offer.syncId = row.getString(row.getColumnIndex("syncid"));
		offer.transferId = row.getString(row.getColumnIndex("filetransferid"));
		// No dialog opens when the transfer row has left state 30, so an answered offer cannot be
		// answered again.
		Cursor transfer = activity.getContentResolver().query(FileTransferContract.contentUri, null, "TransferId=? and state=30",
				new String[] { offer.transferId }, null);
		if (transfer.getCount() > 0)
			new AlertDialog.Builder(activity).setMessage(row.getString(row.getColumnIndex("filename")))
					.setPositiveButton(R.string.accept, this).setNegativeButton(R.string.decline, this).show();
		transfer.close();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Intent intent = new Intent(activity, FileTransferActivity.class);
			intent.putExtra("filemode", "SAVE");
			intent.putExtra("filetransferid", offer.transferId);
			intent.putExtra("contactid", activity.contactId);
			// The chat activity receives the folder choice under request code 16.
			activity.startActivityForResult(intent, 16);
		} else {
			// Any button other than positive takes this path. Every transfer row with this
			// TransferId is set to 22, after the offer goes through the session.
			MPService.getInstance().getSession().sendFileMessage(offer);
			ContentValues denied = new ContentValues();
			denied.put("state", 22);
			activity.getContentResolver().update(FileTransferContract.contentUri, denied, "TransferId=?", new String[] { offer.transferId });
		}
	}
}
