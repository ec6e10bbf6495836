/*
 * Holds a named folder with lists of items and child entries. Both lists are created empty, and
 * only name starts null.
 */
package com.raltelin.multichat.session;

import java.util.ArrayList;

public class Folder extends ParsedResult
{
    final Scope scope;

    public String name;
    public ArrayList items;
    public ArrayList children;

    public Folder(Scope initScope)
    {
        scope = initScope;

        name = null;
        items = new ArrayList();
        children = new ArrayList();
    }
}
