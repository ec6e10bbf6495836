package com.raltelin.multichat.session;

import java.util.HashMap;
import java.util.Map;

//
// TagsList holds the Tag entries of one feed, keyed by tag name
//
public class TagsList extends ParsedResult
{
    final Scope scope;

    public Map entries;
    public String feedId;
    /**
     * TagsHandler fills feedId and entries but never sets cursor.
     */
    public String cursor;

    public TagsList(Scope initScope)
    {
        scope = initScope;

        entries = new HashMap();
        feedId = null;
        cursor = null;
    }
}
