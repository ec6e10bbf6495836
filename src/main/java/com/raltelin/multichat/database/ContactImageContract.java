package com.raltelin.multichat.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ContactImageContract implements BaseColumns{// define content uri for this table
	/**
	 * Content URI for contact images, under the shared provider authority.
	 */
	public static final Uri contentUri = Uri.parse("content://" + AuthorityConstants.authority + "/contactimage");
}
