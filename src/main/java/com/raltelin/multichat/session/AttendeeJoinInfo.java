package com.raltelin.multichat.session;

import java.util.HashMap;
import java.util.Map;

/**
 * One chat event or chat message: parsed by ChatEventHandler and sent with codes 19 (invite) and
 * 20 (message). participants maps an attendee id to a Token (chat id, display name).
 */
public class AttendeeJoinInfo extends ParsedResult
{
    final Scope scope;

    public String contactId;
    public String chatId;
    public String syncId;
    public String errorCode;
    public String message;
    public String conversationId;
    public String timestamp;
    public String displayName;
    public String from;
    public Map participants;

    public AttendeeJoinInfo(Scope initScope)
    {
        scope = initScope;

        contactId = null;
        chatId = null;
        syncId = null;
        errorCode = null;
        message = null;
        conversationId = null;
        timestamp = null;
        displayName = null;
        from = null;
        participants = new HashMap();
    }
}
