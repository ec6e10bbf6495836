package com.raltelin.multichat.session;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Base class for all response data handlers that can be used to unmarshall GET
 * response XMLs.
 */
class BaseHandler extends DefaultHandler {
    
    /**
     * Subclasses keep their own copy of this reference under another name. The base getResult
     * returns a new empty ParsedResult on each call.
     */
    final ParseContext owner;

    /**
     * Creates a new BaseHandler.
     * 
     * @param outerThis the enclosing object
     */
    BaseHandler(ParseContext outerThis) {
        super();
        owner = outerThis;
    }

    /**
     * Returns parse result.
     * 
     * @return ParsedResult
     */
    public ParsedResult getResult() {
        // Overridden in derived classes
        return new ParsedResult();
    }
}
