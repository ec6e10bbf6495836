/*
 * Holds a feed's name, label, size, photos and tags. photos and tags start null rather than empty,
 * and width and height start at 0.
 */
package com.raltelin.multichat.session;

import java.util.ArrayList;

public class Feed extends ParsedResult
{
    final Scope scope;

    public String name;
    public String label;
    public int width;
    public int height;
    public ArrayList photos;
    public Tags tags;

    public Feed(Scope initScope)
    {
        scope = initScope;

        name = null;
        label = null;
        width = 0;
        height = 0;
        photos = null;
        tags = null;
    }
}
