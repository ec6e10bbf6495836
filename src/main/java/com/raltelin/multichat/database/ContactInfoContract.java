/*
 * Holds two URIs under the shared authority: the contactinfo path and a separate contactinfomerged
 * path, both with BaseColumns' _ID inherited.
 */
package com.raltelin.multichat.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ContactInfoContract implements BaseColumns{// define content uri for this table
	public static final Uri contentUri = Uri.parse("content://" + AuthorityConstants.authority + "/contactinfo");
	public static final Uri contentInfoMergedUri = Uri.parse("content://" + AuthorityConstants.authority + "/contactinfomerged");
}
