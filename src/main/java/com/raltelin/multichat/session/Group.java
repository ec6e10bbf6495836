/*
 * Holds a name, a link and a list of items. The list starts empty and the strings start null.
 */
package com.raltelin.multichat.session;

import java.util.ArrayList;
import java.util.List;

public class Group extends ParsedResult
{
    final Scope scope;

    public List items;
    public String name;
    public String link;

    public Group(Scope initScope)
    {
        scope = initScope;

        items = new ArrayList();
        name = null;
        link = null;
    }
}
