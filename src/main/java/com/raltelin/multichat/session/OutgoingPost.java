package com.raltelin.multichat.session;

/**
 * A picture post: code 58 sends the header, then code 59 sends fileData in chunks (data, index).
 * parentId is the wall owner, null for the user's own wall.
 */
public class OutgoingPost extends ParsedResult
{
    final Scope scope;

    public String fileData;
    public String fileName;
    public String fileSize;
    public String extension;
    public String message;
    public String parentId;
    public String data;
    public String index;

    public OutgoingPost(Scope initScope)
    {
        scope = initScope;

        fileData = null;
        fileName = null;
        fileSize = null;
        extension = null;
        message = null;
        parentId = null;
        data = null;
        index = null;
    }
}
