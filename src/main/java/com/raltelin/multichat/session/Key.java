/*
 * Holds a key and secret pair as a ParsedResult, both starting null.
 */
package com.raltelin.multichat.session;

public class Key extends ParsedResult
{
    final Scope scope;

    public String key;
    public String secret;

    public Key(Scope initScope)
    {
        scope = initScope;

        key = null;
        secret = null;
    }
}
