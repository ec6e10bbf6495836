/*
 * Holds a roster's title, url and description with a map of entries. The map starts empty and the
 * strings start null.
 */
package com.raltelin.multichat.session;

import java.util.HashMap;
import java.util.Map;

public class Roster extends ParsedResult
{
    final Scope scope;

    public Map entries;
    public String title;
    public String url;
    public String description;

    public Roster(Scope initScope)
    {
        scope = initScope;

        entries = new HashMap();
        title = null;
        url = null;
        description = null;
    }
}
