/*
 * Collects the albums of an album list response together with the list's attributes.
 * AlbumListHandler fills userId, syncId, lastId and more, and puts entries into the albums map
 * keyed by album id.
 */
package com.raltelin.multichat.session;

import java.util.HashMap;
import java.util.Map;

public class AlbumList extends ParsedResult
{
    public Scope scope;

    public Map albums;
    public String userId;
    public String syncId;
    public String lastId;
    public int count;
    public String more;
    public boolean complete;
    public String sTime;
    public String eTime;

    /**
     * sTime and eTime are not assigned here, so they start null by Java default.
     */
    public AlbumList(Scope initScope)
    {
        scope = initScope;

        albums = new HashMap();
        userId = null;
        syncId = null;
        lastId = null;
        count = 0;
        more = null;
        complete = false;
    }
}
