package com.raltelin.multichat.session;

import com.raltelin.multichat.util.TaskStatus;

/**
 * One file transfer: parsed by FileTransferParser and sent with codes 36 to 41. encodedData is
 * the whole file in Base64, data the chunk that one code 38 request carries.
 */
public class FileTransferMessage extends ParsedResult
{
    final Scope scope;

    public String chatId;
    public String syncId;
    public String fileName;
    public String transferId;
    public String fileSize;
    public String fromId;
    public String filePath;
    public String conversationId;
    public String encodedData;
    public String data;
    public TaskStatus status;

    public FileTransferMessage(Scope initScope)
    {
        scope = initScope;

        chatId = null;
        syncId = null;
        fileName = null;
        transferId = null;
        fileSize = null;
        fromId = null;
        filePath = null;
        conversationId = null;
        encodedData = null;
        data = null;
        status = null;
    }
}
