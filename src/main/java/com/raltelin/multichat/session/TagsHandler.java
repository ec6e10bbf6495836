/*
 * Builds one TagsList during a SAX parse. A withTagsList element sets the feed id. Every other
 * element becomes a Tag filled from its pipe-separated args attribute and stored under its name.
 * Only startElement does work, and getResult returns the list the callbacks filled.
 */
package com.raltelin.multichat.session;

import org.xml.sax.Attributes;

import com.raltelin.multichat.util.CommonUtilFunctions;

class TagsHandler extends BaseHandler
{
    final ParseContext parser;
    final private TagsList tags = new TagsList(new Scope());

    TagsHandler(ParseContext parseContext)
    {
        super(parseContext);
        parser = parseContext;
    }

    @Override
    public ParsedResult getResult() {
        return tags;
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
        if( localName.equalsIgnoreCase("withTagsList") ) {
            tags.feedId              = attributes.getValue("feedId");
        }
        else {
            // Any element other than withTagsList lands here, so each such element needs an args
            // attribute.
            Tag tag = new Tag(new Scope());

            tag.owner = "";
            tag.name = "";
            tag.kind = "";
            tag.value = "";

            // args: name|kind|value
            String args = attributes.getValue("args");

            // Three parts are needed. Fewer make the indexing below throw
            // ArrayIndexOutOfBoundsException.
            String [] arr = CommonUtilFunctions.splitByString(args, "|");

            tags.type = 6;
            tag.name = arr[0];
            tag.kind = arr[1];
            tag.value = arr[2];

            //
            // Add each tag to the base-object
            //
            tag.owner = tags.feedId;
            try {
                // Tags are keyed by name, so a repeated name replaces the earlier tag. owner is
                // null if no withTagsList element came first. Any Throwable from put is ignored.
                tags.entries.put(tag.name, tag);
            } catch (Throwable t) {
                ;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {}
}
