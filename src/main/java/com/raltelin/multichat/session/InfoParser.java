/*
 * Copies the text and num attributes of every start tag into one Header, so the last tag in the
 * document wins; a tag without these attributes sets the fields to null, because SAX getValue
 * returns null for an absent attribute.
 */
package com.raltelin.multichat.session;

import org.xml.sax.Attributes;

class InfoParser extends BaseHandler {

	private final Header result = new Header(new Scope());

	InfoParser(ParseContext state) {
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
		this.result.label = atts.getValue("text");
		this.result.hint = atts.getValue("num");
	}
}
