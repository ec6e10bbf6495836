/*
 * Holds a key, a value and an optional extra string. Equality and hash use only the key, so two
 * instances with the same key count as duplicates whatever their values.
 */
package com.raltelin.multichat.util;

public class KeyedString {

	public String extra;
	public String key;
	public String value;

	public KeyedString(String key) {
		this.key = key;
	}

	public KeyedString(String key, String value) {
		this.key = key;
		this.value = value;
	}
	
	public KeyedString(String extra, String value, String key) {
		this.extra = extra;
		this.key = key;
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		KeyedString other = (KeyedString) o;
		return other.key.equals(this.key);
	}

	@Override
	public int hashCode() {
		return key == null ? 0 : key.hashCode();
	}

}
