/*
 * Captures a url attribute during a SAX parse into the one UrlResponse that getResult returns. The
 * other callbacks do nothing.
 */
package com.raltelin.multichat.session;

import org.xml.sax.Attributes;

class UrlHandler extends BaseHandler
{
    final ParseContext parser;
    final private UrlResponse url = new UrlResponse(new Scope());

    UrlHandler(ParseContext parseContext)
    {
        super(parseContext);
        parser = parseContext;
    }

    @Override
    public ParsedResult getResult() {
        return url;
    }

    @Override
    public void startDocument() {}

    @Override
    public void endDocument() {}

    @Override
    public void characters(char[] ch, int start, int length) {}

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        // This runs for every element, so the last element parsed decides the value. A last
        // element without a url attribute leaves it null.
        url.url = attributes.getValue("url");
    }

    @Override
    public void endElement(String uri, String localName, String qName) {}
}
