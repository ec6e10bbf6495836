/*
 * Reads account rows through the content resolver at the accounts URI and turns each into an
 * AccountValue via populate. Both lookups close their cursor on every path and swallow exceptions,
 * returning null or a partial list instead of throwing.
 */
package com.raltelin.multichat.database;

import android.content.Context;
import android.database.Cursor;

import com.raltelin.multichat.model.AccountValue;

import java.util.ArrayList;

public class AccountDao {

	private Context context;

	public AccountDao(Context context) {
		this.context = context;
	}

	public AccountValue findByService(int service) {
		Cursor cursor = null;
		AccountValue accountValue = null;
		try {
			cursor = context.getContentResolver().query(
					AccountsContract.contentUri, null,
					"service=" + service, null, null);
			// Only the first matching row is used; no match, a null cursor or any failure gives
			// null.
			if (cursor.moveToFirst()) {
				accountValue = new AccountValue();
				accountValue.populate(cursor);
			}
		} catch (Exception ex) {
			accountValue = null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return accountValue;
	}

	public ArrayList findAll() {
		Cursor cursor = null;
		ArrayList accountList = new ArrayList();
		try {
			cursor = context.getContentResolver().query(
					AccountsContract.contentUri, null, null, null, null);
			while (cursor.moveToNext()) {
				AccountValue accountValue = new AccountValue();
				accountValue.populate(cursor);
				accountList.add(accountValue);
			}
		} catch (Exception ex) {
			// return whatever was read so far
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return accountList;
	}

}
