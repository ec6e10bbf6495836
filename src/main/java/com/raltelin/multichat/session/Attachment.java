/*
 * Holds a named value with a required flag. name and value start null, and required starts false.
 */
package com.raltelin.multichat.session;

public class Attachment extends ParsedResult
{
    final Scope scope;

    public String name;
    public String value;
    public boolean required;

    public Attachment(Scope initScope)
    {
        scope = initScope;

        name = null;
        value = null;
        required = false;
    }
}
