package com.raltelin.multichat.util;

import android.database.Cursor;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.RosterContract;

/**
 * Roster lookups used by the contact sync in SessionManager.
 */
public class ContactUtils {

	/**
	 * True when the roster holds at least one row with this contact id.
	 */
	public static boolean contactExists(String contactId) {
		Cursor cursor = MultichatApplication.getInstance().getContentResolver().query(RosterContract.contentUri, null, "contactid=?", new String[] { String.valueOf(contactId) }, null);
		boolean exists = cursor != null && cursor.getCount() > 0;
		if (cursor != null)
			cursor.close();
		return exists;
	}
}
