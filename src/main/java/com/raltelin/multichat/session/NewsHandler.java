/*
 * SAX handler building a Vote. The newsList version attribute is parsed into count. Each news
 * element is appended as a Comment to a list created on first use.
 */
package com.raltelin.multichat.session;

import java.util.ArrayList;
import java.util.Objects;

import org.xml.sax.Attributes;

class NewsHandler extends BaseHandler
{
  final ParseContext parent;
  private final Vote newsData = new Vote(Objects.requireNonNull(new Scope()));

  public ParsedResult getResult()
  {
    return getNewsList();
  }

  public Vote getNewsList()
  {
    return this.newsData;
  }

  NewsHandler(ParseContext context)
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
    if (localName.equalsIgnoreCase("newsList"))
    {
      // A missing or non-numeric version throws NumberFormatException out of the parse.
      this.newsData.count = Integer.parseInt(attributes.getValue("version"));
    }
    else if (localName.equalsIgnoreCase("news"))
    {
      Comment news = new Comment(Objects.requireNonNull(new Scope()));
      // Attributes map onto differently named fields: url to title, title to body, text to author
      // and action to date.
      news.title = attributes.getValue("url");
      news.body = attributes.getValue("title");
      news.author = attributes.getValue("text");
      news.date = attributes.getValue("action");
      // items stays null if the reply has no news element.
      if (this.newsData.items == null)
        this.newsData.items = new ArrayList();
      this.newsData.items.add(news);
    }
  }
}
