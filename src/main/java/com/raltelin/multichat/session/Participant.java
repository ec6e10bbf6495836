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
     * Only key is compared. other must be a Participant whose key is already set, or equals
     * throws.
     */
    public boolean equals(Object other)
    {
        Participant item = (Participant) other;

        boolean same = item.key.equals(key);

        return same;
    }


    public int hashCode()
    {
        return super.hashCode();
    }
}
