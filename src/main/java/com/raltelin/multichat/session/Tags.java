/*
 * Holds a name, a path and a map of entries. The map starts empty, while name and path start null.
 */
package com.raltelin.multichat.session;

import java.util.HashMap;
import java.util.Map;

public class Tags extends ParsedResult
{
    final Scope scope;

    public Map entries;
    public String name;
    public String path;

    public Tags(Scope initScope)
    {
        scope = initScope;

        entries = new HashMap();
        name = null;
        path = null;
    }
}
