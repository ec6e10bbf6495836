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
     * Only identifier is compared. Returns false unless other is a Member whose identifier is
     * non-null, or other is this same object.
     */
    public boolean equals(Object other)
    {
        if (!(other instanceof Member)) return false;
        Member item = (Member) other;
        if (item.identifier == null) return item == this;

        boolean same = item.identifier.equals(identifier);

        return same;
    }


    /**
     * Derived from identifier; falls back to Object's identity hash when identifier is null.
     */
    public int hashCode()
    {
        return identifier == null ? super.hashCode() : identifier.hashCode();
    }
}
