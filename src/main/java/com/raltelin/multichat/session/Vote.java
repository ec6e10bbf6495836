/*
 * Holds a count and a list of items. items starts null rather than empty, and count starts at 0.
 */
package com.raltelin.multichat.session;

import java.util.ArrayList;

public class Vote extends ParsedResult
{
    final Scope scope;

    public int count;
    public ArrayList items;

    public Vote(Scope initScope)
    {
        scope = initScope;

        count = 0;
        items = null;
    }
}
