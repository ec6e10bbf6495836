/*
 * Records one ImageCache item's key, size and creation time in milliseconds.
 */
package com.raltelin.multichat.util;

public class CacheEntry {

	long timestamp;

	public int size;

	String key;
	final ImageCache owner;

	public CacheEntry(ImageCache owner, String key, int size) {
		this.owner = owner;
		this.key = key;
		this.timestamp = System.currentTimeMillis();
		this.size = size;
	}
}
