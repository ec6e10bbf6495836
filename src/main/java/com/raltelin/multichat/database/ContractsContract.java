package com.raltelin.multichat.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ContractsContract implements BaseColumns{// define content uri for this table
	/**
	 * Content URI for contracts; its path segment is the singular form.
	 */
	public static final Uri contentUri = Uri.parse("content://" + AuthorityConstants.authority + "/contract");
}
