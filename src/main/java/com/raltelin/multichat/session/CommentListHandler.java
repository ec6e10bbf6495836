/*
 * Builds a CommentThread from a comment list response. The commentList element names the thread's
 * author and sets the unread flag. Each comment element carries eight pipe-separated fields. These
 * fill a SortableItem, which also gets a sortable timestamp and the thread's author as its title.
 * Items are appended in document order, and any comment sets the thread type to 6.
 */
package com.raltelin.multichat.session;

import java.util.Calendar;

import org.xml.sax.Attributes;

import com.raltelin.multichat.util.CommonUtilFunctions;

/**
 * XML Parsing Handler for Comment List details.
 */
class CommentListHandler extends BaseHandler {
    
    private final CommentThread result;
    final ParseContext owner10;

    /**
     * Creates a new CommentListHandler.
     * 
     * @param outerThis the enclosing object
     */
    CommentListHandler(ParseContext outerThis) {
        super(outerThis);
        owner10 = outerThis;
        result = new CommentThread(new Scope());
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

        // feedId takes precedence over objId. With feedId, unread is false. With only objId, it is
        // true. With neither, author and unread keep their values from construction.
        if (localName.equalsIgnoreCase("commentList")) {
            if (atts.getValue("feedId") != null) {
                result.author = atts.getValue("feedId");
                result.unread = false;
            } else if (atts.getValue("objId") != null) {
                result.author = atts.getValue("objId");
                result.unread = true;
            }

        } else if (localName.equalsIgnoreCase("comment")) {
            SortableItem comment = new SortableItem(new Scope());
            String[] fields;
            // This placeholder is always replaced by field 6 below. It only gives the variable a
            // value before the split.
            String timestamp = "00,00,00,00,00,00";
            // Empty defaults for the string fields. slug and title are not given defaults here,
            // but both are assigned further down.
            comment.key = "";
            comment.summary = "";
            comment.date = "";
            comment.author = "";
            comment.link = "";
            comment.sortKey = "";
            comment.category = "";

            fields = CommonUtilFunctions.splitByString(atts.getValue("args"),
                    "|");
            // The thread type becomes 6 only once a comment is seen. An empty list keeps the type
            // set when the CommentThread was built.
            result.type = 6;

            // args must yield at least eight fields. Fewer cause an
            // ArrayIndexOutOfBoundsException, which is not caught here because the try block only
            // wraps the add.
            comment.key = fields[0];
            comment.summary = fields[1];
            comment.date = fields[2];
            comment.slug = fields[3];
            comment.author = fields[4];
            comment.link = fields[5];
            timestamp = fields[6];
            comment.category = fields[7];

            // The timestamp is six comma-separated numbers: year, month, day, hour, minute,
            // second. The month is 1-based, so a value of 3 becomes Calendar month index 2.
            // Milliseconds keep the current time's value, because the Calendar is never cleared.
            String[] args = CommonUtilFunctions.splitByChar(timestamp, ',');
            Calendar now = Calendar.getInstance();
            now.set(Calendar.YEAR, Integer.parseInt(args[0]));
            now.set(Calendar.MONTH, Integer.parseInt(args[1]) - 1);
            now.set(Calendar.DATE, Integer.parseInt(args[2]));
            now.set(Calendar.HOUR_OF_DAY, Integer.parseInt(args[3]));
            now.set(Calendar.MINUTE, Integer.parseInt(args[4]));
            now.set(Calendar.SECOND, Integer.parseInt(args[5]));

            comment.sortKey = CommonUtilFunctions.formatTimestamp(now);

            // Each comment's title is the thread author chosen above. This relies on commentList
            // coming before its comments, or the title is whatever author held at that point.
            comment.title = result.author;

            try {
                result.entries.add(comment);
            } catch (Throwable ex) {
                // ignored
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
