/*
 * Shared, writable timeout in milliseconds, 5000 by default.
 */
package com.raltelin.multichat.util;

public class TimeoutConfig {
	public static int timeoutMillis = 5000;
}
