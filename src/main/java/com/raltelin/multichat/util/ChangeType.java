package com.raltelin.multichat.util;

//several operations need to return a value that indicates what sort of change was made to a particular entry:
//It can be new, updated, or removed from the list, or it can be unchanged (might have been filtered out)
public enum ChangeType {
	NONE,
	NEW,
	UPDATED,               
	REMOVED
}
