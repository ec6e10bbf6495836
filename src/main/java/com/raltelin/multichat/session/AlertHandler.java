/*
 * Fills a single Link from the attributes of the parsed XML. Every start tag, whatever its name,
 * copies its title attribute into text and its message attribute into code, so the last element
 * read wins. The other callbacks do nothing, and getResult returns the Link made in the
 * constructor.
 */
package com.raltelin.multichat.session;

import org.xml.sax.Attributes;

class AlertHandler extends BaseHandler {

    private final Link result;
    final ParseContext owner8;

    AlertHandler(ParseContext outerThis) {
        super(outerThis);
        this.owner8 = outerThis;
        result = new Link(new Scope());
    }

    /**
     * {@inheritDoc}
     * 
     * @return ParsedResult
     */
    @Override
    public ParsedResult getResult() {
        return result;
    }

    @Override
    public void endDocument() {
        // do nothing
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        // do nothing
    }

    @Override
    public void startDocument() {
        // do nothing
    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) {
        // SAX getValue gives null for an absent attribute, so an element that lacks title or
        // message clears the value an earlier element set.
        result.text = atts.getValue("title");
        result.code = atts.getValue("message");
    }

    @Override
    public void characters(char[] ac, int i, int j) {
        // do nothing
    }
}
