/*
 * Holds a label and a hint, both starting as empty strings rather than null.
 */
package com.raltelin.multichat.session;

public class Header extends ParsedResult
{
    final Scope scope;

    public String label;
    public String hint;

    public Header(Scope initScope)
    {
        scope = initScope;

        label = "";
        hint = "";
    }
}
