/*
 * Reads a resize factor from the response into a Rating's scale. Each element that has a resize
 * attribute overwrites it, and elements without one leave it alone. getResult and getResizeInfo
 * return the same Rating.
 */
package com.raltelin.multichat.session;

import org.xml.sax.Attributes;

/**
 * This class is for parsing resize responses
 */
class ResizeHandler extends BaseHandler {
    private final Rating result;
    final ParseContext owner11;

    ResizeHandler(ParseContext outerThis) {
        super(outerThis);
        owner11 = outerThis;
        result = new Rating(new Scope());
    }

    @Override
    public ParsedResult getResult() {
        return getResizeInfo();
    }

    @Override
    public void characters(char[] ac, int i, int j) {
        // do nothing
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
        // A value that Float.parseFloat rejects is swallowed, so scale keeps its earlier value
        // instead of failing the parse.
        try {
            if (atts.getValue("resize") != null) {
                result.scale = Float.parseFloat(atts.getValue("resize"));
            }
        } catch (Exception ex) {
            // ignored
        }
    }

    public Rating getResizeInfo() {
        return result;
    }
}
