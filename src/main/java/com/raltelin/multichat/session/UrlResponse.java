/*
 * Holds a single url string from a response, null until set.
 */
package com.raltelin.multichat.session;

public class UrlResponse extends ParsedResult
{
    final Scope scope;

    public String url;

    public UrlResponse(Scope initScope)
    {
        scope = initScope;

        url = null;
    }
}
