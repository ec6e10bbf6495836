/*
 * Holds a name and a map of values. The map starts empty and the name starts null.
 */
package com.raltelin.multichat.session;

import java.util.HashMap;
import java.util.Map;

public class Directory extends ParsedResult
{
    final Scope scope;

    public Map values;
    public String name;

    public Directory(Scope initScope)
    {
        scope = initScope;

        values = new HashMap();
        name = null;
    }
}
