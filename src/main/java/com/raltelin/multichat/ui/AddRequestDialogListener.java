/*
 * Turns a choice in a group dialog into a notification removal. The chosen index selects a row of
 * the dialog's cursor, and that row's group name narrows the base selection. The first matching
 * group then supplies the id and the service for the session call, and the dialog closes
 * afterwards.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.raltelin.multichat.database.UserGroupContract;
import com.raltelin.multichat.service.MPService;

class AddRequestDialogListener implements DialogInterface.OnClickListener {
	final PendingAddRequests activity;
	private final Cursor cursor;
	private final String baseSelection;
	private final String requestUserId;

	AddRequestDialogListener(PendingAddRequests activity, Cursor cursor, String baseSelection, String requestUserId) {
		this.activity = activity;
		this.cursor = cursor;
		this.baseSelection = baseSelection;
		this.requestUserId = requestUserId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		cursor.moveToPosition(which);
		String groupname = cursor.getString(cursor.getColumnIndex("groupname"));
		// sqlEscapeString wraps the name in quotes and doubles any quotes inside it, so the name
		// stays one SQL literal.
		String selection2 = "groupname=" + DatabaseUtils.sqlEscapeString(String.valueOf(groupname));

		Cursor groupCursor = activity.managedQuery(UserGroupContract.contentUri, null, baseSelection + " AND " + selection2, null, null);

		groupCursor.moveToFirst();
		String groupId = groupCursor.getString(groupCursor.getColumnIndex("groupid"));
		int userService = groupCursor.getInt(groupCursor.getColumnIndex("userservice"));
		MPService.getInstance().getSession().sendNotificationRemoval(userService, requestUserId, groupId, null);
		dialog.dismiss();

	}
}
