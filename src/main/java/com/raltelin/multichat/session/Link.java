/*
 * Holds a link's text and code, both null until a caller sets them.
 */
package com.raltelin.multichat.session;

public class Link extends ParsedResult
{
    final Scope scope;

    public String text;
    public String code;

    public Link(Scope initScope)
    {
        scope = initScope;

        text = null;
        code = null;
    }
}
