package com.raltelin.multichat.session;

//
// Tag is a single entry of a TagsList
//
public class Tag
{
    final Scope scope;

    public String name;
    /**
     * owner holds the list's feedId as it stood when this tag was parsed.
     */
    public String owner;
    public String kind;
    public String value;

    public Tag(Scope initScope)
    {
        scope = initScope;

        name = null;
        owner = null;
        kind = null;
        value = null;
    }

}
