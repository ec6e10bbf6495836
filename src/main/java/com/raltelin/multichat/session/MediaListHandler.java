/*
 * SAX handler building a Catalog. A mediaList element sets path from feedId. Each media element
 * splits its args on "|" into a MediaItem, stored in items under the first field.
 */
package com.raltelin.multichat.session;

import java.util.Objects;

import org.xml.sax.Attributes;

import com.raltelin.multichat.util.CommonUtilFunctions;

class MediaListHandler extends BaseHandler
{
  final ParseContext parent;
  private final Catalog mediaData = new Catalog(Objects.requireNonNull(new Scope()));

  public ParsedResult getResult()
  {
    return this.mediaData;
  }

  MediaListHandler(ParseContext context)
  {
    super(context);
    this.parent = context;
  }

  public void characters(char[] ch, int start, int length)
  {
  }

  public void endDocument()
  {
  }

  public void endElement(String uri, String localName, String qName)
  {
  }

  public void startDocument()
  {
  }

  public void startElement(String uri, String localName, String qName, Attributes attributes)
  {
    if (localName.equalsIgnoreCase("mediaList"))
    {
      this.mediaData.path = attributes.getValue("feedId");
    }
    else if (localName.equalsIgnoreCase("media"))
    {
      // Fields start as empty strings, but the item is dropped if args has too few parts.
      MediaItem item = new MediaItem(Objects.requireNonNull(new Scope()));
      item.key = "";
      item.label = "";
      item.url = "";
      item.thumbnail = "";
      item.size = "";
      item.mimeType = "";
      String[] args = CommonUtilFunctions.splitByString(attributes.getValue("args"), "|");
      // A null split or fewer than six parts skips the element; extra parts are ignored. Example:
      // "k|l|u|t|12|img" gives key k, label l, url u, thumbnail t, size 12 and mimeType img.
      if (args == null || args.length < 6)
        return;
      String key = args[0];
      // type becomes 5 only once a complete media item is seen.
      this.mediaData.type = 5;
      item.key = args[0];
      item.label = args[1];
      item.url = args[2];
      item.thumbnail = args[3];
      item.size = args[4];
      item.mimeType = args[5];
      // Copies the feedId taken from mediaList, so mediaList must come before its media elements
      // for this to be set.
      item.feedId = this.mediaData.path;
      try
      {
        // Any failure while storing is swallowed and the item is dropped.
        this.mediaData.items.put(key, item);
      }
      catch (Throwable e)
      {
      }
    }
  }
}
