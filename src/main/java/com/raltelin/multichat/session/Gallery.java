/*
 * Holds a name, a value and a map of items. The map starts empty and the two strings start null.
 */
package com.raltelin.multichat.session;

import java.util.HashMap;
import java.util.Map;

public class Gallery extends ParsedResult
{
    final Scope scope;

    public Map items;
    public String name;
    public String value;

    public Gallery(Scope initScope)
    {
        scope = initScope;

        items = new HashMap();
        name = null;
        value = null;
    }
}
