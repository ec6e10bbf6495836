/*
 * SAX handler that fills a Feed from a phMetadata element's pipe-separated args: name, label, then
 * integer width and height.
 */
package com.raltelin.multichat.session;

import java.util.Objects;

import org.xml.sax.Attributes;

import com.raltelin.multichat.util.CommonUtilFunctions;

class PhMetadataHandler extends BaseHandler
{
  final ParseContext parent;
  private final Feed phData = new Feed(Objects.requireNonNull(new Scope()));

  public ParsedResult getResult()
  {
    return this.phData;
  }

  PhMetadataHandler(ParseContext context)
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
    // The split runs for every element, but only phMetadata uses the result.
    String[] args = CommonUtilFunctions.splitByString(attributes.getValue("args"), "|");
    if (localName.equalsIgnoreCase("phMetadata"))
    {
      // Fewer than four parts leaves the Feed unchanged. Example: "a|b|640|480" gives width 640
      // and height 480; a non-numeric size throws NumberFormatException.
      if (args == null || args.length < 4)
        return;
      this.phData.name = args[0];
      this.phData.label = args[1];
      this.phData.width = Integer.parseInt(args[2]);
      this.phData.height = Integer.parseInt(args[3]);
    }
  }
}
