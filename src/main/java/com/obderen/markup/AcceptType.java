/*
 * Enumerates three content formats a caller can pick from: HTML, XML and JSON.
 */
package com.obderen.markup;

enum AcceptType {
	HTML, XML, JSON
}
