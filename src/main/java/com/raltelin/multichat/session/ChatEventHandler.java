/*
 * SAX handler that turns one chat-event reply into a single AttendeeJoinInfo and reads only the
 * attributes in startElement. Each recognised element name, matched case-insensitively, copies its
 * attributes into fields of the same result. The attribute that supplies chatId and contactId
 * differs by element. Each attendee element adds a Token to participants, while the scalar fields
 * keep whatever the last matching element set. Unrecognised elements are ignored.
 */
package com.raltelin.multichat.session;

import java.util.Objects;

import org.xml.sax.Attributes;

import com.raltelin.multichat.util.CommonUtilFunctions;

class ChatEventHandler extends BaseHandler
{
  final ParseContext parent;
  /**
   * One result shared by every element of the document and returned by getResult.
   */
  private final AttendeeJoinInfo eventData = new AttendeeJoinInfo(Objects.requireNonNull(new Scope()));

  ChatEventHandler(ParseContext context)
  {
    super(context);
    this.parent = context;
  }

  /**
   * Text content is not used; all data comes from attributes.
   */
  public void characters(char[] ch, int start, int length)
  {
  }

  public void endDocument()
  {
  }

  public void endElement(String uri, String localName, String qName)
  {
  }

  public ParsedResult getResult()
  {
    return this.eventData;
  }

  public void startDocument()
  {
  }

  public void startElement(String uri, String localName, String qName, Attributes attributes)
  {
    if (localName.equalsIgnoreCase("inviteContactSucceed"))
    {
      // On success the chat id comes from csi.
      this.eventData.contactId = attributes.getValue("cti");
      this.eventData.chatId = attributes.getValue("csi");
      this.eventData.syncId = attributes.getValue("syncId");
    }
    else if (localName.equalsIgnoreCase("inviteContactFailed"))
    {
      this.eventData.contactId = attributes.getValue("cti");
      // On failure the chat id comes from chatId, not csi.
      this.eventData.chatId = attributes.getValue("chatId");
      // The failure reason is stored in errorCode.
      this.eventData.errorCode = attributes.getValue("reason");
    }
    else if (localName.equalsIgnoreCase("newMessage"))
    {
      this.eventData.contactId = attributes.getValue("cti");
      this.eventData.chatId = attributes.getValue("csi");
      this.eventData.syncId = attributes.getValue("syncId");
      this.eventData.displayName = attributes.getValue("usr");
      this.eventData.errorCode = attributes.getValue("errCode");
      // txt is HTML-unescaped before it is stored as the message.
      this.eventData.message = CommonUtilFunctions.unescapeHtmlEntities(attributes.getValue("txt"));
      this.eventData.timestamp = attributes.getValue("dat");
    }
    else if (localName.equalsIgnoreCase("newAttendee"))
    {
      this.eventData.syncId = attributes.getValue("syncId");
      this.eventData.chatId = attributes.getValue("chatId");
      // For newAttendee, contactId comes from the id attribute rather than cti.
      this.eventData.contactId = attributes.getValue("id");
      this.eventData.displayName = attributes.getValue("dsn");
    }
    else if (localName.equalsIgnoreCase("chatClosed"))
    {
      this.eventData.chatId = attributes.getValue("chatId");
    }
    else if (localName.equalsIgnoreCase("newChat"))
    {
      this.eventData.syncId = attributes.getValue("syncId");
      // For newChat, chatId comes from the id attribute.
      this.eventData.chatId = attributes.getValue("id");
      this.eventData.from = attributes.getValue("from");
      this.eventData.displayName = attributes.getValue("dsn");
    }
    else if (localName.equalsIgnoreCase("attendee"))
    {
      // The Token's key holds the attendee's chat id and its value the display name. It is stored
      // in participants under the attendee's id attribute.
      Token attendee = new Token(Objects.requireNonNull(new Scope()));
      attendee.key = attributes.getValue("chatId");
      attendee.value = attributes.getValue("dsn");
      this.eventData.participants.put(attributes.getValue("id"), attendee);
    }
    else if (localName.equalsIgnoreCase("sendMessageFailed"))
    {
      // For a failed send the chat comes from csi, the reason goes into errorCode, and the text is
      // unescaped as in newMessage.
      this.eventData.chatId = attributes.getValue("csi");
      this.eventData.message = CommonUtilFunctions.unescapeHtmlEntities(attributes.getValue("txt"));
      this.eventData.errorCode = attributes.getValue("reason");
    }
  }
}
