package com.raltelin.multichat.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AccountsContract implements BaseColumns{// define content uri for this table
	/**
	 * Content URI for accounts; AccountDao reads account rows through it.
	 */
	public static final Uri contentUri = Uri.parse("content://" + AuthorityConstants.authority + "/accounts");
}
