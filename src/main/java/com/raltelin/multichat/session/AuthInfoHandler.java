/*
 * Reads one AuthInfo from the attributes of the response. Each start tag overwrites the version
 * number and the social login, guide and invite fields, so the last element decides the result.
 * getResult and getInfo both return the same AuthInfo object.
 */
package com.raltelin.multichat.session;

import org.xml.sax.Attributes;

class AuthInfoHandler extends BaseHandler {

    private final AuthInfo info;
    final ParseContext owner6;

    AuthInfoHandler(ParseContext outerThis) {
        super(outerThis);
        owner6 = outerThis;
        info = new AuthInfo(new Scope());
    }

    @Override
    public ParsedResult getResult() {
        return getInfo();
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
        // Integer.valueOf throws NumberFormatException when version is missing or not numeric.
        // Nothing here catches it, so the exception leaves the handler and stops the parse.
        info.authVersion = Integer.valueOf(atts.getValue("version"));
        info.facebookAuth = atts.getValue("FBK_Auth");
        info.googleAuth = atts.getValue("GTK_Auth");
        info.guideUrl = atts.getValue("Guide");
        info.inviteText = atts.getValue("InvTxt");
        info.inviteUrl = atts.getValue("InvUrl");
    }

    public AuthInfo getInfo() {
        return info;
    }
}
