/*
 * A plain holder for one link's id, title, URLs, description and thumbnail. Every field starts
 * null until the parser sets it, so readers have to allow for null.
 */
package com.raltelin.multichat.session;

/**
 * One link of a post (LinkListParser).
 */
public class LinkEntry extends ParsedResult
{
    final Scope scope;

    public String id;
    public String title;
    public String url;
    public String description;
    public String thumbnail;
    public String feedUrl;

    public LinkEntry(Scope initScope)
    {
        scope = initScope;

        id = null;
        title = null;
        url = null;
        description = null;
        thumbnail = null;
        feedUrl = null;
    }
}
