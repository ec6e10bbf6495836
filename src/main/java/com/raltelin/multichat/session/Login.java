/*
 * Holds sign-in settings and server details. user, password, token, host, region and domain start
 * null, retries starts at 0 and remember starts false.
 */
package com.raltelin.multichat.session;

import com.raltelin.multichat.util.AuthType;

public class Login extends ParsedResult
{
    final Scope scope;

    public String user;
    public String password;
    public int retries;
    public boolean remember;
    public int version;
    public String token;
    public String host;
    public String region;
    public String domain;
    public String nickname;
    public AuthType authMethod;
    public String secret;
    public boolean secureLogin;
    public int presenceCode;
    public String deviceId;
    public String appVersion;

    /**
     * nickname, secret, deviceId and appVersion are not assigned here, so they stay null.
     * secureLogin stays false and presenceCode stays 0.
     */
    public Login(Scope initScope)
    {
        scope = initScope;

        user = null;
        password = null;
        retries = 0;
        remember = false;
        // version starts at 1, and authMethod below starts at AuthType.PASSWORD, not null.
        version = 1;
        token = null;
        host = null;
        region = null;
        domain = null;
        authMethod = AuthType.PASSWORD;
    }
}
