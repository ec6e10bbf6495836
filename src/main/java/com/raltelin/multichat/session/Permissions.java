/*
 * Holds visible and locked flags plus read, write and admin strings. The flags start false and the
 * strings start null.
 */
package com.raltelin.multichat.session;

public class Permissions extends ParsedResult
{
    final Scope scope;

    public boolean visible;
    public boolean locked;
    public String read;
    public String write;
    public String admin;

    public Permissions(Scope initScope)
    {
        scope = initScope;

        visible = false;
        locked = false;
        read = null;
        write = null;
        admin = null;
    }
}
