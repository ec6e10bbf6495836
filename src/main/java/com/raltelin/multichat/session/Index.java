/*
 * Holds a name and a map of entries. The map starts empty and the name starts null.
 */
package com.raltelin.multichat.session;

import java.util.HashMap;
import java.util.Map;

public class Index extends ParsedResult
{
    final Scope scope;

    public Map entries;
    public String name;

    public Index(Scope initScope)
    {
        scope = initScope;

        entries = new HashMap();
        name = null;
    }
}
