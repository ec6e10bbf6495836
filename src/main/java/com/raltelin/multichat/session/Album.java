/*
 * Holds one album's details parsed from a response, plus its photos and a hasMore flag. The photos
 * list starts empty and non-null, the strings start null and photoCount starts at 0.
 */
package com.raltelin.multichat.session;

import java.util.ArrayList;

public class Album extends ParsedResult
{
    final Scope scope;

    public String cover;
    public String albumId;
    public String name;
    public int photoCount;
    public String url;
    public String owner;

    public ArrayList photos;
    public boolean hasMore;

    public Album(Scope initScope)
    {
        scope = initScope;

        cover = null;
        albumId = null;
        name = null;
        photoCount = 0;
        url = null;
        owner = null;

        photos = new ArrayList();
        hasMore = false;
    }
}
