/*
 * Reads subscription expiry details into a Status. The expiration text becomes the title, the
 * renewable flag becomes selected, the minute count becomes position and the brand id becomes
 * label. As a side effect, it sets the app-wide NewSettings.showAutoSubscription to match
 * renewable. Each element overwrites these values, so the last one decides.
 */
package com.raltelin.multichat.session;

import com.raltelin.multichat.ui.NewSettings;

import org.xml.sax.Attributes;

/**
 * This class is for parsing expiration responses
 */
class ExpirationHandler extends BaseHandler {
    private final Status result;
    final ParseContext owner7;

    /**
     * Create new instance of expiration handler
     * 
     * @param outerThis
     *            - outer this
     */
    ExpirationHandler(ParseContext outerThis) {
        super(outerThis);
        owner7 = outerThis;
        result = new Status(new Scope());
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
        result.title = atts.getValue("expiration");
        // True only when renewable is present and equals "true" in any case. A missing attribute
        // gives false.
        result.selected = (atts.getValue("renewable") != null) && (atts.getValue("renewable").equalsIgnoreCase("true"));
        // This static flag is shared across the app, so parsing any expiration response changes
        // the settings screen state.
        if (result.selected) {
            NewSettings.showAutoSubscription = true;
        } else {
            NewSettings.showAutoSubscription = false;
        }
        // A missing minutes attribute gives 0. A present but non-numeric one throws
        // NumberFormatException out of the handler.
        result.position = (atts.getValue("minutes") != null) ? Integer.valueOf(atts.getValue("minutes")).intValue() : 0;
        result.label = atts.getValue("brandId");
    }
}
