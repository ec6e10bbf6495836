package com.raltelin.multichat.session;

import java.util.ArrayList;

/**
 * Inside this package the simple name Thread resolves to this class rather than java.lang.Thread.
 */
public class Thread extends ParsedResult
{
    final Scope scope;

    public ArrayList entries;
    public String subject;
    public String author;
    public boolean unread;

    public Thread(Scope initScope)
    {
        scope = initScope;

        entries = new ArrayList();
        subject = null;
        author = null;
        unread = false;
    }
}
