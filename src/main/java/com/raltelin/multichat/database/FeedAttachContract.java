package com.raltelin.multichat.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class FeedAttachContract implements BaseColumns {// define content uri for this table
	/**
	 * Content URI for feed attachments, under the shared provider authority.
	 */
	public static final Uri contentUri = Uri.parse("content://" + AuthorityConstants.authority + "/feedattach");
}
