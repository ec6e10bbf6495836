/*
 * View tag carrying a favorite's contact id and service code for the click listeners.
 */
package com.raltelin.multichat.ui;

class FavoriteItemTag
{
	final MyFavorites favorites;
	String contactId;
	byte serviceId;
	
	FavoriteItemTag(MyFavorites favorites1)
	{
		favorites = favorites1;
	}
}
