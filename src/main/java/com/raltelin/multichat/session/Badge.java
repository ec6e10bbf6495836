/*
 * Holds a badge level and an enabled flag, starting at level 0 and disabled.
 */
package com.raltelin.multichat.session;

public class Badge extends ParsedResult
{
    final Scope scope;

    public int level;
    public boolean enabled;

    public Badge(Scope initScope)
    {
        scope = initScope;

        level = 0;
        enabled = false;
    }
}
