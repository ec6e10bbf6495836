/*
 * Holds an ordered list of items, created empty so callers can add to it at once.
 */
package com.raltelin.multichat.session;

import java.util.ArrayList;
import java.util.List;

public class Batch extends ParsedResult
{
    final Scope scope;

    public List items;

    public Batch(Scope initScope)
    {
        scope = initScope;

        items = new ArrayList();
    }
}
