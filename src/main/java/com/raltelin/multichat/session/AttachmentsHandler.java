/*
 * Builds a Gallery from an attachments XML response. The root attachmentsList element supplies the
 * feed id as the gallery name. Every other element carries a pipe-separated args attribute, and
 * only its first field is read: it becomes the key of a new Credentials entry in the gallery's
 * items. It is also copied into the gallery value, so the value holds the key of the last entry
 * parsed.
 */
package com.raltelin.multichat.session;

import org.xml.sax.Attributes;

import com.raltelin.multichat.util.CommonUtilFunctions;

class AttachmentsHandler extends BaseHandler {

    private final Gallery attachmentList;
    final ParseContext owner5;

    AttachmentsHandler(ParseContext outerThis) {
        super(outerThis);
        owner5 = outerThis;
        attachmentList = new Gallery(new Scope());
    }

    @Override
    public ParsedResult getResult() {
        return attachmentList;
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

        // This name test is case-sensitive, unlike the other handlers here, so a differently cased
        // root tag falls into the entry branch below.
        if (localName.equals("attachmentsList")) {
            attachmentList.name = atts.getValue("feedId");
        } else {
            String[] fields = CommonUtilFunctions.splitByString(
                    atts.getValue("args"), "|");
            Credentials subteam = new Credentials(new Scope());
            subteam.key = fields[0];
            attachmentList.value = fields[0];
            try {
                // Entries are keyed by their first field, so a repeated key replaces the earlier
                // entry. Any Throwable from put is swallowed, so parsing goes on with the next
                // element.
                attachmentList.items.put(subteam.key, subteam);
            } catch (Throwable ex) {
                // ignored
            }
        }
    }

    @Override
    public void characters(char[] ac, int i, int j) {
        // do nothing
    }
}
