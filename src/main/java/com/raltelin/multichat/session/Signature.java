/*
 * Holds a tag and value pair as a ParsedResult, both starting null.
 */
package com.raltelin.multichat.session;

public class Signature extends ParsedResult
{
    final Scope scope;

    public String tag;
    public String value;

    public Signature(Scope initScope)
    {
        scope = initScope;

        tag = null;
        value = null;
    }
}
