package com.raltelin.multichat.session;

/**
 * The constructor leaves key unset, so it stays null until assigned. muted keeps Java's default of
 * false.
 */
public class Participant extends ParsedResult
{
    final Scope scope;

    public String name;
    public String key;
    public String role;
    public String avatar;
    public String status;
    public String nickname;
    public boolean muted;

    public Participant(Scope initScope)
    {
        scope = initScope;

        name = null;
        role = null;
        avatar = null;
        status = null;
        nickname = null;
    }

    /**
     * Only key is compared. Returns false unless other is a Participant whose key is set, or
     * other is this same object.
     */
    public boolean equals(Object other)
    {
        if (!(other instanceof Participant)) return false;
        Participant item = (Participant) other;
        if (item.key == null) return item == this;

        boolean same = item.key.equals(key);

        return same;
    }


    public int hashCode()
    {
        return key == null ? 0 : key.hashCode();
    }
}
