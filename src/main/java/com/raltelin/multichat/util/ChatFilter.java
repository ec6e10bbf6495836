/*
 * Enumerates three chat filter choices: social only, messenger only, or all.
 */
package com.raltelin.multichat.util;

public enum ChatFilter {
	ONLY_SOCIAL,
	ONLY_MESSENGER,
	ALL
}
