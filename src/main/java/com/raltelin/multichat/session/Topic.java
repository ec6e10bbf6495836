/*
 * Holds a name, a url and a map of entries. The map starts empty, while name and url start null.
 */
package com.raltelin.multichat.session;

import java.util.HashMap;
import java.util.Map;

public class Topic extends ParsedResult
{
    final Scope scope;

    public Map entries;
    public String name;
    public String url;

    public Topic(Scope initScope)
    {
        scope = initScope;

        entries = new HashMap();
        name = null;
        url = null;
    }
}
