/*
 * Holds a conversation's count, item map, descriptive strings, and active and archived flags. The
 * map starts empty, the strings null, count 0 and both flags false.
 */
package com.raltelin.multichat.session;

import java.util.HashMap;
import java.util.Map;

public class Conversation extends ParsedResult
{
    final Scope scope;

    public int count;
    public Map items;
    public String title;
    public String name;
    public String subject;
    public String label;
    public String detail;

    public boolean active;
    /**
     * createdAt is kept as a plain string, not parsed into a date.
     */
    public String createdAt;
    public boolean archived;

    public Conversation(Scope initScope)
    {
        scope = initScope;

        title = null;
        count = 0;
        items = new HashMap();
        name = null;
        subject = null;
        label = null;
        detail = null;

        active = false;
        createdAt = null;
        archived = false;
    }
}
