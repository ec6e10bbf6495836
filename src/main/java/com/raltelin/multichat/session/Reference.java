/*
 * Holds a name and value pair as a ParsedResult, both starting null.
 */
package com.raltelin.multichat.session;

public class Reference extends ParsedResult
{
    final Scope scope;

    public String name;
    public String value;

    public Reference(Scope initScope)
    {
        scope = initScope;

        name = null;
        value = null;
    }
}
