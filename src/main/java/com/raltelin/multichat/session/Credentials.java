/*
 * Holds a key and secret pair, both null until set. This class is not a ParsedResult.
 */
package com.raltelin.multichat.session;

public class Credentials
{
    final Scope scope;

    public String key;
    public String secret;

    public Credentials(Scope initScope)
    {
        scope = initScope;

        key = null;
        secret = null;
    }
}
