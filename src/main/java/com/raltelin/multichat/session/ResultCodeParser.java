/*
 * Reads the numeric code attribute of each start tag into one Badge level, so the last tag wins. A
 * missing code gives 0, and non-numeric text throws NumberFormatException.
 */
package com.raltelin.multichat.session;

import org.xml.sax.Attributes;

class ResultCodeParser extends BaseHandler {

	private final Badge result = new Badge(new Scope());

	ResultCodeParser(ParseContext state) {
		super(state);
	}

	@Override
	public ParsedResult getResult() {
		return result;
	}

	public void characters(char[] ch, int start, int length) {
	}

	public void endDocument() {
	}

	public void endElement(String namespaceURI, String localName, String qName) {
	}
	
	public void startDocument() {
	}
	
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) {
		this.result.level = atts.getValue("code") != null ? Integer.valueOf(atts.getValue("code")) : 0;
	}
}
