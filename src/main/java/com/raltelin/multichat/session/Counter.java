/*
 * Holds a count and a label, starting at 0 and an empty string.
 */
package com.raltelin.multichat.session;

public class Counter
{
    final Scope scope;

    public int count;
    public String label;

    public Counter(Scope initScope)
    {
        scope = initScope;

        count = 0;
        label = "";
    }
}
