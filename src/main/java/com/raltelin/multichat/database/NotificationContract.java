/*
 * Besides the notification content URI, the class is a mutable holder for one notification row:
 * loadFromCursor copies the cursor's current row into its public fields. Callers must position the
 * cursor on a row first, and the cursor must include each column named below, spelled in
 * lowercase.
 */
package com.raltelin.multichat.database;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public final class NotificationContract implements BaseColumns {// define content uri for this table
	public static final Uri contentUri = Uri.parse("content://" + AuthorityConstants.authority + "/notification");
	
	public String rowId;
	public int notificationId;
	public int notificationType;
	public String notificationChatId;
	public String notificationUserName;
	public String notificationDisplayName;
	public int notificationCount;
	public String notificationTitle;
	public String notificationMessage;
	public String fileTransferId;
	public String mailId;
	public String folderId;
	public String requestSent;
	public String service;
	
	public void loadFromCursor(Cursor cursor) {
		// _ID is read as a string, so rowId holds the text form of the row id rather than a
		// number.
		rowId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
		notificationId = cursor.getInt(cursor.getColumnIndex("notificationid"));
		notificationType = cursor.getInt(cursor.getColumnIndex("notificationtype"));
		notificationChatId = cursor.getString(cursor.getColumnIndex("notificationchatid"));
		notificationUserName = cursor.getString(cursor.getColumnIndex("notificationusername"));
		notificationDisplayName = cursor.getString(cursor.getColumnIndex("notificationdisplayname"));
		notificationCount = cursor.getInt(cursor.getColumnIndex("notificationcount"));
		notificationTitle = cursor.getString(cursor.getColumnIndex("notificationtitle"));
		notificationMessage = cursor.getString(cursor.getColumnIndex("notificationmessage"));
		fileTransferId = cursor.getString(cursor.getColumnIndex("filetransferid"));
		mailId = cursor.getString(cursor.getColumnIndex("mailid"));
		folderId = cursor.getString(cursor.getColumnIndex("folderid"));
		requestSent = cursor.getString(cursor.getColumnIndex("requestsent"));
		// service is stored as a string here, while AccountDao.findByService filters on an int
		// service value.
		service = cursor.getString(cursor.getColumnIndex("service"));
	}
}
