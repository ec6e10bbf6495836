/*
 * Holds a session token, login and display names, a secret and a remember flag. The strings start
 * null and remember starts false.
 */
package com.raltelin.multichat.session;

public class Session extends ParsedResult
{
    final Scope scope;

    public String token;
    public boolean remember;
    public String secret;
    public String login;
    public String display;

    public Session(Scope initScope)
    {
        scope = initScope;

        token = null;
        remember = false;
        secret = null;
        login = null;
        display = null;

    }
}
