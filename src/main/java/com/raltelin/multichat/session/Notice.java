/*
 * Holds a notice's label, icon and priority. The strings start null and priority starts at 0.
 */
package com.raltelin.multichat.session;

public class Notice extends ParsedResult
{
    final Scope scope;

    public String label;
    public int priority;
    public String icon;

    public Notice(Scope initScope)
    {
        scope = initScope;

        label = null;
        priority = 0;
        icon = null;
    }
}
