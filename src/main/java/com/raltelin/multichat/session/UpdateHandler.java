/*
 * Reads a build update notice into a BuildInfoResponse. Each start tag copies the new build id,
 * dialog title and text, download url, button labels, mandatory flag and server time from its
 * attributes. A later element overwrites every field, including with null for an absent attribute.
 */
package com.raltelin.multichat.session;

import org.xml.sax.Attributes;

/**
 * Parsing code Handler for XML response to a Update request
 */
class UpdateHandler extends BaseHandler {
    private final BuildInfoResponse result;
    final ParseContext owner9;

    /**
     * Create new UpdateHandler
     * 
     * @param outerThis
     *            - Outer this instance for inner class
     */
    UpdateHandler(ParseContext outerThis) {
        super(outerThis);
        owner9 = outerThis;
        result = new BuildInfoResponse(new Scope());
    }

    @Override
    public ParsedResult getResult() {
        return result;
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
        result.buildId = atts.getValue("newBuild");
        result.title = atts.getValue("title");
        result.serverText = atts.getValue("text");
        result.buildUrl = atts.getValue("url");
        result.urlText = atts.getValue("urlText");
        result.cancelText = atts.getValue("cancelText");
        // The update counts as mandatory only when the attribute is present and equals "true" in
        // any case. Missing means optional.
        result.mandatory = (atts.getValue("mandatory") != null) && (atts.getValue("mandatory").equalsIgnoreCase("true"));
        result.serverTime = atts.getValue("serverTime");
    }
}
