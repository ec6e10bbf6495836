/*
 * Kinds of image. The loader and fitter branch on them for decoding, rounding, sizing and
 * placeholders.
 */
package com.raltelin.multichat.util;

public enum ImageKind {	
	ALL_PICTURES,
	FRIENDS,
	ALBUM,
	CONTACT,
	CONTENT_THUMB,
	URL,
	ACCOUNT,
	PROFILE,
	VIDEO,
	NEWS
}
