/*
 * Holds one float scale value, starting at 0.0.
 */
package com.raltelin.multichat.session;

public class Rating extends ParsedResult
{
    final Scope scope;

    public float scale;

    public Rating(Scope initScope)
    {
        scope = initScope;

        scale = 0.0f;
    }


}
