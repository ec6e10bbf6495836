/*
 * Fills one Message2 from picture or photo responses. A picture or photo element carries
 * pipe-separated metadata for title, author, body, icon, state and a pinned flag. A pictureData or
 * photoData element supplies the id, package and payload. Both kinds write into the same result,
 * so when both appear the later element's title wins.
 */
package com.raltelin.multichat.session;

import org.xml.sax.Attributes;

import com.raltelin.multichat.util.CommonUtilFunctions;

/**
 * XML Parsing Handler for Picture details.
 */
class PictureHandler extends BaseHandler {
    
    private final Message2 result;
    final ParseContext owner4;

    /**
     * Creates a new PictureHandler.
     * 
     * @param outerThis the enclosing object
     */
    PictureHandler(ParseContext outerThis) {
        super(outerThis);
        owner4 = outerThis;
        result = new Message2(new Scope());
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

    /**
     * {@inheritDoc}
     */
    @Override
    public void endDocument() {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void endElement(String namespaceURI, String localName, String qName) {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startDocument() {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) {

        // args must yield at least seven fields, or reading fields[6] throws
        // ArrayIndexOutOfBoundsException. Field 5 is not read.
        if (localName.equalsIgnoreCase("picture")
                || localName.equalsIgnoreCase("photo")) { 
            String[] fields = CommonUtilFunctions.splitByString(
                    atts.getValue("args"), "|");
            result.title = fields[0];
            result.author = fields[1];
            result.body = fields[2];
            result.icon = fields[3];
            result.state = fields[4];
            // Only "T", in either case, sets pinned. Anything else, including an empty field,
            // gives false.
            result.pinned = fields[6].equalsIgnoreCase("T") ? true : false;

        } else if (localName.equalsIgnoreCase("pictureData")
                || localName.equalsIgnoreCase("photoData")) {
            // The data element reuses title for its id, date for the package and color for the
            // encoded data. A consumer must read these fields with those meanings after a data
            // response.
            result.title = atts.getValue("id");
            result.date = atts.getValue("pkg");
            result.color = atts.getValue("data");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void characters(char[] chars, int start, int end) {
        // do nothing
    }
}
