package com.raltelin.multichat.session;

/**
 * The reply to the session init (code 9): the new session id, or the host to retry on when
 * redirect is set. serverTime is "yyyy/MM/dd HH:mm:ss" when the server sends it.
 */
public class InitResponse extends ParsedResult
{
    final Scope scope;

    public String sessionId;
    public boolean redirect;
    public String serverName;
    public String serverTime;

    public InitResponse(Scope initScope)
    {
        scope = initScope;

        sessionId = null;
        redirect = false;
        serverName = null;
        serverTime = null;
    }
}
