/*
 * Holds a message's title, author, body and display attributes. title, author and body start null,
 * and pinned starts false. color, icon, date and state start as empty strings.
 */
package com.raltelin.multichat.session;

public class Message2 extends ParsedResult
{
    final Scope scope;

    public String title;
    public String author;
    public String body;
    public boolean pinned;
    public String color;
    public String icon;
    public String date;
    public String state;

    public Message2(Scope initScope)
    {
        scope = initScope;

        title = null;
        author = null;
        body = null;
        pinned = false;
        color = "";
        icon = "";
        date = "";
        state = "";
    }
}
