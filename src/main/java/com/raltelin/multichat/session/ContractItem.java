package com.raltelin.multichat.session;

/**
 * One reply of a post (ReplyHandler). Replies sort by date; two replies with the same replyId are
 * equal.
 */
public class ContractItem extends ParsedResult implements Comparable
{
    final Scope scope;

    public String replyId;
    public String author;
    public String body;
    public String email;
    public String avatar;
    public String name;
    public String date;
    public String feedId;

    public ContractItem(Scope initScope)
    {
        scope = initScope;

        replyId = null;
        author = null;
        body = null;
        email = null;
        avatar = null;
        name = null;
        date = null;
        feedId = null;
    }

    /**
     * date is formatTimestamp's "yyyy/MM/dd HH:mm:ss", so the text order is the time order.
     */
    public int compareTo(Object other)
    {
        return date.compareTo(((ContractItem) other).date);
    }

    public boolean equals(Object other)
    {
        return (other instanceof ContractItem) && replyId.equals(((ContractItem) other).replyId);
    }

    public int hashCode()
    {
        return replyId.hashCode();
    }
}
