/*
 * Holds a name, code and label with a map of entries. Only the map is created here, so the three
 * strings start null.
 */
package com.raltelin.multichat.session;

import java.util.HashMap;
import java.util.Map;

public class Category extends ParsedResult
{
    final Scope scope;

    public Map entries;
    public String name;
    public String code;
    public String label;

    public Category(Scope initScope)
    {
        scope = initScope;

        entries = new HashMap();
        name = null;
        code = null;
        label = null;
    }
}
