/*
 * Holds error text and a list of lines. lines starts null, not empty, so check it before
 * iterating.
 */
package com.raltelin.multichat.session;

import java.util.List;

public class ErrorInfo extends ParsedResult
{
    final Scope scope;

    public String text;
    public List lines;

    public ErrorInfo(Scope initScope)
    {
        scope = initScope;

        text = null;
        lines = null;
    }
}
