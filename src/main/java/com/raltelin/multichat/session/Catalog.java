/*
 * Holds a name, a path and a map of items. The map starts empty, while name and path start null.
 */
package com.raltelin.multichat.session;

import java.util.HashMap;
import java.util.Map;

public class Catalog extends ParsedResult
{
    final Scope scope;

    public Map items;
    public String name;
    public String path;

    public Catalog(Scope initScope)
    {
        scope = initScope;

        items = new HashMap();
        name = null;
        path = null;
    }
}
