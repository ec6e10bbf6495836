/*
 * Builds one ReplyList during a SAX parse. A replyList element sets the feed id. Each reply
 * element becomes a ContractItem filled from its pipe-separated args attribute, with the date part
 * rebuilt through a Calendar and formatted. Replies go into the list's replies map under their
 * reply id. Only startElement does work, and getResult returns the same list the callbacks filled.
 */
package com.raltelin.multichat.session;

import java.util.Calendar;

import org.xml.sax.Attributes;

import com.raltelin.multichat.util.CommonUtilFunctions;

class ReplyHandler extends BaseHandler
{
    final ParseContext parser;
    /**
     * The field is final and never cleared, so reusing the handler adds replies to the list from
     * the earlier parse.
     */
    final private ReplyList feed = new ReplyList(new Scope());

    ReplyHandler(ParseContext parseContext)
    {
        super(parseContext);
        parser = parseContext;
    }

    @Override
    public ParsedResult getResult() {
        return feed;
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
        if( localName.equalsIgnoreCase("replyList") ) {
            feed.feedId              = attributes.getValue("feedId");
        }
        else if( localName.equalsIgnoreCase("reply") ) {

            ContractItem item = new ContractItem(new Scope());

            String [] defaults = { "00,00,00,00,00,00" };
            String replyId;

            item.feedId = "";
            item.replyId = "";
            item.author = "";
            item.body = "";
            item.email = "";
            item.avatar = "";
            item.name = "";
            item.date = "";

            // args: replyId|author|body|email|name|avatar|date
            String args = attributes.getValue("args");

            // At least seven parts are needed. Fewer make the array indexing below throw
            // ArrayIndexOutOfBoundsException.
            String [] arr = CommonUtilFunctions.splitByString(args, "|");
            replyId  = arr[0];

            // type is set to 5 on every reply element. A list with no reply elements never has it
            // set here.
            feed.type = 5;
            item.replyId = arr[0];
            item.author = arr[1];
            item.body = arr[2];
            item.email = arr[3];
            item.name = arr[4];
            item.avatar = arr[5];

            //
            // arr[6] is the date as "yyyy,m,d,h,m,s" (month 1-based)
            //
            String [] parts = CommonUtilFunctions.splitByChar(arr[6], ',');

            // getInstance starts from the current time, and only the six fields below are
            // replaced, so milliseconds keep their current value.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR,  Integer.parseInt(parts[0]));
            // Calendar.MONTH is 0-based, so a month part of 12 becomes 11, which is
            // Calendar.DECEMBER. A non-numeric part throws NumberFormatException.
            cal.set(Calendar.MONTH, Integer.parseInt(parts[1]) - 1);
            cal.set(Calendar.DATE,  Integer.parseInt(parts[2]));
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[3]));
            cal.set(Calendar.MINUTE, Integer.parseInt(parts[4]));
            cal.set(Calendar.SECOND, Integer.parseInt(parts[5]));

            item.date = CommonUtilFunctions.formatTimestamp(cal);

            //
            // Add each reply to the base-object
            //
            item.feedId = feed.feedId;
            try {
                // Replies are keyed by replyId, so a repeated id replaces the earlier reply.
                // item.feedId holds whatever the replyList element set, or null if no such element
                // came first. Any Throwable from put is ignored.
                feed.replies.put(replyId, item);
            } catch (Throwable t) {
                ;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {}
}
