package com.raltelin.multichat.session;

/**
 * A new build offer (UpdateHandler): the dialog texts, the download URL and whether the update is
 * mandatory.
 */
public class BuildInfoResponse extends ParsedResult
{
    final Scope scope;

    public String buildId;
    public String title;
    public String serverText;
    public String buildUrl;
    public String urlText;
    public String cancelText;
    public boolean mandatory;
    public String serverTime;

    public BuildInfoResponse(Scope initScope)
    {
        scope = initScope;

        buildId = null;
        title = null;
        serverText = null;
        buildUrl = null;
        urlText = null;
        cancelText = null;
        mandatory = false;
        serverTime = null;
    }
}
