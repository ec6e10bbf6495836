/*
 * Holds a single string value, null until a caller sets it.
 */
package com.raltelin.multichat.session;

public class Note extends ParsedResult
{
    final Scope scope;

    public String value;

    public Note(Scope initScope)
    {
        scope = initScope;

        value = null;
    }
}
