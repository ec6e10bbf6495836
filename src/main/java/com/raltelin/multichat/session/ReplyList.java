package com.raltelin.multichat.session;

import java.util.HashMap;
import java.util.Map;

//
// ReplyList holds the replies of one feed, keyed by reply id
//
public class ReplyList extends ParsedResult
{
    final Scope scope;

    public Map replies;
    /**
     * ReplyHandler fills feedId and replies but never sets cursor.
     */
    public String cursor;
    public String feedId;

    public ReplyList(Scope initScope)
    {
        scope = initScope;

        replies = new HashMap();
        cursor = null;
        feedId = null;
    }
}
