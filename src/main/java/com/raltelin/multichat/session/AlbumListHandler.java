/*
 * Builds one AlbumList while a SAX parse runs. An albumList element supplies the list attributes.
 * Each album element adds an Album built from its pipe-separated args attribute. Only startElement
 * does work; the other callbacks are empty, and getResult returns the same AlbumList instance the
 * callbacks filled.
 */
package com.raltelin.multichat.session;

import org.xml.sax.Attributes;

import com.raltelin.multichat.util.AlbumCacheManager;
import com.raltelin.multichat.util.CommonUtilFunctions;

//
// AlbumListHandler is a SAX handler that fills an AlbumList
// from an albumList response
//
class AlbumListHandler extends BaseHandler
{
    final ParseContext parser;
    /**
     * The field is final and never reset, so a second parse with the same handler adds its albums
     * to the first list.
     */
    final private AlbumList albumList = new AlbumList(new Scope());

    AlbumListHandler(ParseContext parseContext)
    {
        super(parseContext);
        parser = parseContext;
    }

    @Override
    public ParsedResult getResult() {
        return albumList;
    }

    @Override
    public void startDocument() {}

    @Override
    public void endDocument() {}

    @Override
    public void characters(char[] ch, int start, int length) {}

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        if( localName.equalsIgnoreCase("albumList") ) {

            // Without a userId attribute, the list is attributed to AlbumCacheManager.selfUserKey.
            if( attributes.getValue("userId") == null ) {
                albumList.userId = AlbumCacheManager.selfUserKey;
            }
            else {
                albumList.userId = attributes.getValue("userId");
            }

            albumList.syncId = attributes.getValue("syncId");
            albumList.lastId = attributes.getValue("lastId");
            albumList.more = attributes.getValue("more");

        }
        else if( localName.equalsIgnoreCase("album") ) {

            Album album = new Album(new Scope());

            // args holds albumId|name|cover|photoCount. With fewer than four parts, the indexing
            // below throws ArrayIndexOutOfBoundsException. For example, "a1|Trip|c.jpg|12" gives
            // photoCount 12.
            String [] parts = CommonUtilFunctions.splitByString(attributes.getValue("args"), "|");

            album.albumId = parts[0];
            album.name = parts[1];
            album.cover = parts[2];
            // A non-numeric fourth part throws NumberFormatException out of startElement, before
            // the album is stored.
            album.photoCount = Integer.parseInt(parts[3]);


            //
            // Add each album to the base-object
            //
            try {
                // Albums are keyed by albumId, so a repeated id replaces the earlier album. Any
                // Throwable from put is ignored.
                albumList.albums.put(album.albumId, album);
            } catch (Throwable t) {
                ;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {}
}
