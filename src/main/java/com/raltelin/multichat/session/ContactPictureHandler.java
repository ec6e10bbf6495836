/*
 * Fills one ContactMessage2 from picture responses. Picture metadata comes from contactPicture or
 * profilePicture, and the encoded payload with its package from either data element. Since all
 * elements write into the same object, a metadata tag followed by a data tag leaves both kinds of
 * field set.
 */
package com.raltelin.multichat.session;

import org.xml.sax.Attributes;

class ContactPictureHandler extends BaseHandler {

    private final ContactMessage2 result;
    final ParseContext owner13;

    ContactPictureHandler(ParseContext outerThis) {
        super(outerThis);
        owner13 = outerThis;
        result = new ContactMessage2(new Scope());
    }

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
        // The ID is read before the name check, so every element, even an unrecognised one,
        // overwrites it. An element with no ID sets it to null.
        result.id = atts.getValue("ID");

        if (localName.equalsIgnoreCase("contactPicture")) {
            result.contactId = atts.getValue("contactId");
            result.format = atts.getValue("format");
            result.size = atts.getValue("size");
            result.pictureType = atts.getValue("type");
            result.pkgs = atts.getValue("pkgs");
        } else if (localName.equalsIgnoreCase("contactPictureData")
                || localName.equalsIgnoreCase("profilePictureData")) {
            result.data = atts.getValue("data");
            result.pkg = atts.getValue("pkg");
        } else if (localName.equalsIgnoreCase("profilePicture")) {
            // For profilePicture only format and size are set, so contactId, pictureType and pkgs
            // keep whatever an earlier element stored.
            result.format = atts.getValue("format");
            result.size = atts.getValue("size");
        }
    }

    @Override
    public void characters(char[] ac, int i, int j) {
        // do nothing
    }
}
