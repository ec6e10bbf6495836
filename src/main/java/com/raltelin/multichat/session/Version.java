/*
 * Holds a name, type2 and description with an int limit. The strings start null and limit starts
 * at 9.
 */
package com.raltelin.multichat.session;

public class Version extends ParsedResult
{
    final Scope scope;

    public String name;
    public String type2;
    public String description;
    public int limit;

    public Version(Scope initScope)
    {
        scope = initScope;

        name = null;
        type2 = null;
        description = null;
        limit = 9;
    }
}
