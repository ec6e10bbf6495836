/*
 * A plain field holder whose fields all start null. For code 11, ProtocolConverter.serialize
 * writes userName, chatId and displayName. For codes 12 and 43 it writes userName, firstName and
 * groupName, and for code 13 userName and firstName. Null fields are left out.
 */
package com.raltelin.multichat.session;

/**
 * A contact request or reply: parsed by ContactHandler and sent with codes 11, 12, 13 and 43.
 */
public class ContactMessage extends ParsedResult
{
    final Scope scope;

    public String userName;
    public String displayName;
    public String id;
    public String reason;
    public String msg;
    public String gpi;
    public String chatId;
    public String firstName;
    public String groupName;

    public ContactMessage(Scope initScope)
    {
        scope = initScope;

        userName = null;
        displayName = null;
        id = null;
        reason = null;
        msg = null;
        gpi = null;
        chatId = null;
        firstName = null;
        groupName = null;
    }
}
