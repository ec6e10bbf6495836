/*
 * Holds a comment's title, body, author and date as plain strings, all null until a caller fills
 * them.
 */
package com.raltelin.multichat.session;

public class Comment extends ParsedResult
{
    final Scope scope;

    public String title;
    public String body;
    public String author;
    public String date;

    public Comment(Scope initScope)
    {
        scope = initScope;

        title = null;
        body = null;
        author = null;
        date = null;
    }
}
