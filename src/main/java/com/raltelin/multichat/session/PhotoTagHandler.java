/*
 * SAX handler building a Tags result of Location entries, each keyed by its first args field.
 * messageTagsList and photoTagsList set path from feedId or photoId respectively. A photoTag needs
 * three pipe-separated fields; messageTag and withTag need four and also copy path into city. Any
 * accepted tag sets type 6.
 */
package com.raltelin.multichat.session;

import java.util.Objects;

import org.xml.sax.Attributes;

import com.raltelin.multichat.util.CommonUtilFunctions;

class PhotoTagHandler extends BaseHandler
{
  final ParseContext parent;
  private final Tags tagData = new Tags(Objects.requireNonNull(new Scope()));

  public ParsedResult getResult()
  {
    return this.tagData;
  }

  PhotoTagHandler(ParseContext context)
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
    if (localName.equalsIgnoreCase("messageTagsList"))
    {
      this.tagData.path = attributes.getValue("feedId");
    }
    else if (localName.equalsIgnoreCase("photoTagsList"))
    {
      this.tagData.path = attributes.getValue("photoId");
    }
    else if (localName.equalsIgnoreCase("photoTag"))
    {
      // All fields start empty so the ones this layout does not fill are never null.
      Location tag = new Location(Objects.requireNonNull(new Scope()));
      tag.city = "";
      tag.phone = "";
      tag.email = "";
      tag.street = "";
      tag.zip = "";
      tag.country = "";
      String[] args = CommonUtilFunctions.splitByString(attributes.getValue("args"), "|");
      if (args == null || args.length < 3)
        return;
      this.tagData.type = 6;
      // phone, email and street come from the three fields; zip, country and city stay empty.
      tag.phone = args[0];
      tag.email = args[1];
      tag.street = args[2];
      try
      {
        // Failures while storing are swallowed and the tag is dropped.
        this.tagData.entries.put(tag.phone, tag);
      }
      catch (Throwable e)
      {
      }
    }
    else if ((localName.equalsIgnoreCase("messageTag")) || (localName.equalsIgnoreCase("withTag")))
    {
      Location tag = new Location(Objects.requireNonNull(new Scope()));
      tag.city = "";
      tag.phone = "";
      tag.email = "";
      tag.street = "";
      tag.zip = "";
      tag.country = "";
      String[] args = CommonUtilFunctions.splitByString(attributes.getValue("args"), "|");
      if (args == null || args.length < 4)
        return;
      this.tagData.type = 6;
      tag.phone = args[0];
      tag.email = args[1];
      tag.zip = args[2];
      tag.country = args[3];
      // Copies the list's id, so the list element must come before its tags for city to be set.
      tag.city = this.tagData.path;
      try
      {
        this.tagData.entries.put(tag.phone, tag);
      }
      catch (Throwable e)
      {
      }
    }
  }
}
