package com.raltelin.multichat.session;

/**
 * Auth settings reply (authResponse): the auth version, the Facebook and Google sign-in URLs, the
 * guide URL and the invitation text and URL.
 */
public class AuthInfo extends ParsedResult
{
    final Scope scope;

    public int authVersion;
    public String facebookAuth;
    public String googleAuth;
    public String guideUrl;
    public String inviteText;
    public String inviteUrl;

    public AuthInfo(Scope initScope)
    {
        scope = initScope;

        authVersion = 0;
        facebookAuth = null;
        googleAuth = null;
        guideUrl = null;
        inviteText = null;
        inviteUrl = null;
    }
}
