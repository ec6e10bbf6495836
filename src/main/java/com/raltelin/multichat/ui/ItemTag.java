/*
 * View tag that holds a favourite's id and service byte for the thumbnail click listeners.
 */
package com.raltelin.multichat.ui;

class ItemTag {
	final FavoritesFragment owner;

	ItemTag(FavoritesFragment favoritesFragment) {
		super();
		owner = favoritesFragment;
	}

	String contactId;
	byte service;
}
