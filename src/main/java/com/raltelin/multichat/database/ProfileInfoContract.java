/*
 * Holds two URIs under the shared authority: the profileinfo path and a separate profileinfomerged
 * path, both with BaseColumns' _ID inherited.
 */
package com.raltelin.multichat.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ProfileInfoContract implements BaseColumns{// define content uri for this table
	public static final Uri contentUri = Uri.parse("content://" + AuthorityConstants.authority + "/profileinfo");
	public static final Uri profileInfoMergedUri = Uri.parse("content://" + AuthorityConstants.authority + "/profileinfomerged");

}
