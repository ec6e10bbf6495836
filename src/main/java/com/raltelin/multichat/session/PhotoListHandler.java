/*
 * Builds an Album from a photo list response. The photoList element sets the album id, sync id,
 * last id and more flag. A photos element carries pipe-separated names, and each name becomes a
 * Feed appended to the album's photo list in order. Several photos elements keep appending to the
 * same list.
 */
package com.raltelin.multichat.session;

import com.raltelin.multichat.util.CommonUtilFunctions;

import org.xml.sax.Attributes;

/**
 * XML Parsing Handler for Photo List details.
 */
class PhotoListHandler extends BaseHandler {
    
    private final Album photos;
    final ParseContext context;
    
    /**
     * Creates a new PhotoListHandler.
     * 
     * @param outerThis the enclosing object
     */
    PhotoListHandler(ParseContext outerThis) {
        super(outerThis);
        context = outerThis;
        photos = new Album(new Scope());
    }

    /**
     * {@inheritDoc}
     * 
     * @return ParsedResult
     */
    @Override
    public ParsedResult getResult() {
        return photos;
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

        if (localName.equalsIgnoreCase("photoList")) {
            photos.albumId = atts.getValue("albumId");
            // The sync id goes into url and the last id into owner. Consumers read those fields
            // under these meanings.
            photos.url = atts.getValue("syncId");
            photos.owner = atts.getValue("lastId");
            // The more attribute must be present, or equalsIgnoreCase on null throws a
            // NullPointerException. Only "t", in either case, means there are more photos.
            photos.hasMore = atts.getValue("more").equalsIgnoreCase("t");
            
        } else if (localName.equalsIgnoreCase("photos")) {
            String[] fields = CommonUtilFunctions.splitByString(
                    atts.getValue("args"), "|");
            // A Throwable partway through stops the remaining names from being added, but the
            // photos added before it stay in the list.
            try {
                for (int count = 0; count < fields.length; count++) {
                    Feed photo = new Feed(new Scope());
                    photo.name = fields[count];
                    photos.photos.add(photo);
                }
            } catch (Throwable ex) {
                // do nothing
            }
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
