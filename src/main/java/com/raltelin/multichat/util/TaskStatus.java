package com.raltelin.multichat.util;

// Status returned by processes: whether they completed successfully,
// were cancelled, or failed.
public enum TaskStatus{
	NONE,
	SUCCEEDED,
	CANCELED,
	FAILED
}
