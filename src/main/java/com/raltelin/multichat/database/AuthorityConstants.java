/*
 * Builds the provider authority from IMContentProvider's class name, plus a customquery URI under
 * it.
 */
package com.raltelin.multichat.database;

import android.net.Uri;

public class AuthorityConstants {
	public final static String authority = IMContentProvider.class.getName();
	public static final Uri customQueryUri = Uri.parse("content://" + authority + "/customquery");
}
