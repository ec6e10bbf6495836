package com.raltelin.multichat.session;

import java.util.ArrayList;

/**
 * One comment list: the comments of a post in entries (CommentListHandler).
 */
public class CommentThread extends ParsedResult
{
    final Scope scope;

    public ArrayList entries;
    public String subject;
    public String author;
    public boolean unread;

    public CommentThread(Scope initScope)
    {
        scope = initScope;

        entries = new ArrayList();
        subject = null;
        author = null;
        unread = false;
    }
}
