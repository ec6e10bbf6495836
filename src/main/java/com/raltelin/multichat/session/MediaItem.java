/*
 * Holds one media entry's text fields, all null until the parser sets them. size stays a String,
 * so any numeric use needs parsing and has to handle null.
 */
package com.raltelin.multichat.session;

/**
 * One media entry of a post (MediaListHandler), keyed by key.
 */
public class MediaItem extends ParsedResult
{
    final Scope scope;

    public String key;
    public String label;
    public String url;
    public String thumbnail;
    public String size;
    public String mimeType;
    public String feedId;

    public MediaItem(Scope initScope)
    {
        scope = initScope;

        key = null;
        label = null;
        url = null;
        thumbnail = null;
        size = null;
        mimeType = null;
        feedId = null;
    }
}
