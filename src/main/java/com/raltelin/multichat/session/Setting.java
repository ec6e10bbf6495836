/*
 * Holds a named setting whose mode starts as ChangeType.NONE rather than null.
 */
package com.raltelin.multichat.session;

import com.raltelin.multichat.util.ChangeType;

public class Setting
{
    final Scope scope;

    public String name;
    public ChangeType mode;

    public Setting(Scope initScope)
    {
        scope = initScope;

        name = null;
        mode = ChangeType.NONE;
    }
}
