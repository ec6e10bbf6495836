/*
 * Holds a position, a title, a label and a selected flag. position starts at 0, selected starts
 * false and the strings start null.
 */
package com.raltelin.multichat.session;

public class Status extends ParsedResult
{
    final Scope scope;

    public int position;
    public String title;
    public boolean selected;
    public String label;

    public Status(Scope initScope)
    {
        scope = initScope;

        position = 0;
        title = null;
        selected = false;
        label = null;
    }
}
