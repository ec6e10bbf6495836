/*
 * Holds a profile's name, email and role, all null until a caller sets them.
 */
package com.raltelin.multichat.session;

public class Profile extends ParsedResult
{
    final Scope scope;

    public String name;
    public String email;
    public String role;

    public Profile(Scope initScope)
    {
        scope = initScope;

        name = null;
        email = null;
        role = null;
    }
}
