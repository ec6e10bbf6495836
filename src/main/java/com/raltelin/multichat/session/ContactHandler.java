/*
 * Fills one ContactMessage from a contact-related response. Five element names are recognised: an
 * incoming auth request, an add success, an add failure, a remove success and a remove failure.
 * Each writes its own subset of the shared fields. Unrecognised elements are ignored, and no field
 * is cleared between elements.
 */
package com.raltelin.multichat.session;

import org.xml.sax.Attributes;

/**
 * XML parsing handler for contact responses.
 */
class ContactHandler extends BaseHandler {
    private final ContactMessage result;
    final ParseContext owner12;

    ContactHandler(ParseContext outerThis) {
        super(outerThis);
        owner12 = outerThis;
        result = new ContactMessage(new Scope());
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

        // Names are matched case-insensitively. Because every branch writes into the same result,
        // a consumer has to tell the outcome apart by which fields are set.
        if (localName.equalsIgnoreCase("newAuthRequest")) {
            // All elements share these fields, so a later element overwrites userName, id or reason.
            result.userName = atts.getValue("usn");
            result.displayName = atts.getValue("dsn");
            result.msg = atts.getValue("msg");
        } else if (localName.equalsIgnoreCase("adcs")) {
            result.userName = atts.getValue("usn");
            result.id = atts.getValue("id");
        } else if (localName.equalsIgnoreCase("addContactFailed")) {
            result.userName = atts.getValue("usn");
            result.reason = atts.getValue("reason");
        } else if (localName.equalsIgnoreCase("removeContactSucceeded")) {
            // Neither remove branch touches userName, so an earlier element's user name survives
            // into the result.
            result.id = atts.getValue("id");
            result.gpi = atts.getValue("gpi");
        } else if (localName.equalsIgnoreCase("removeContactFailed")) {
            result.id = atts.getValue("id");
            result.reason = atts.getValue("reason");
        }
    }
}
