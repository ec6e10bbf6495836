/*
 * Opening HTML font tags in fixed colors plus the closing tag, concatenated around text that is
 * then passed to Html.fromHtml.
 */
package com.raltelin.multichat.ui;

public class FontTags {

	public static String FONT_END = "</font>";
	public static String FONT_BLACK = "<font color='black'>";
	public static String FONT_GREY = "<font color='grey'>";
	public static String FONT_WHITE = "<font color='white'>";
	public static String FONT_RED = "<font color='red'>";

}
