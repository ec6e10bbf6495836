package com.raltelin.multichat.session;

/**
 * selected is not set in the constructor, so it keeps Java's default of false.
 */
public class Member extends ParsedResult
{
    final Scope scope;

    public String title;
    public String identifier;
    public String summary;
    public String url;
    public String avatar;
    public String nickname;
    public String email;
    public String phone;
    public boolean selected;

    public Member(Scope initScope)
    {
        scope = initScope;

        title = null;
        identifier = null;
        summary = null;
        url = null;
        avatar = null;
        nickname = null;
        email = null;
        phone = null;
    }


    /**
     * Only identifier is compared. other must be a Member whose identifier is non-null, or a
     * ClassCastException or NullPointerException follows.
     */
    public boolean equals(Object other)
    {
        Member item = (Member) other;

        boolean same = item.identifier.equals(identifier);

        return same;
    }


    /**
     * This is Object's identity hash and is not derived from identifier.
     */
    public int hashCode()
    {
        return super.hashCode();
    }
}
