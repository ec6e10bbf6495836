package com.raltelin.multichat.session;

/**
 * A contact or profile picture header or chunk: parsed by ContactPictureHandler and sent with
 * codes 17 (fileName, size) and 18 (data).
 */
public class ContactMessage2 extends ParsedResult
{
    final Scope scope;

    public String id;
    public String contactId;
    public String format;
    public String size;
    public String pictureType;
    public String pkgs;
    public String data;
    public String pkg;
    public String fileName;

    public ContactMessage2(Scope initScope)
    {
        scope = initScope;

        id = null;
        contactId = null;
        format = null;
        size = null;
        pictureType = null;
        pkgs = null;
        data = null;
        pkg = null;
        fileName = null;
    }
}
