/*
 * Holds a key and value pair whose fields are package-private, not public, and both start null.
 */
package com.raltelin.multichat.session;

public class Token
{
    final Scope scope;

    String key;
    String value;

    public Token(Scope initScope)
    {
        scope = initScope;

        key = null;
        value = null;
    }
}
