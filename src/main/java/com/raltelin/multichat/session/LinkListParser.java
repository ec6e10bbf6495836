/*
 * Builds a Topic of links from a link list: the linkList tag supplies the feed id, and each link
 * tag becomes a LinkEntry keyed by the first field of its pipe-separated args record.
 */
package com.raltelin.multichat.session;

import com.raltelin.multichat.util.CommonUtilFunctions;

import org.xml.sax.Attributes;

class LinkListParser extends BaseHandler {

	private final Topic result = new Topic(new Scope());

	LinkListParser(ParseContext state) {
		super(state);
	}
	
	@Override
	public ParsedResult getResult() {
		return result;
	}

	public void characters(char[] ch, int start, int length) {
}	

	public void endDocument() {
	}	
	
	public void endElement(String namespaceURI, String localName, String qName) {
						
	}	
	
	
	public void startDocument() {
	}

	public void startElement(String namespaceURI, String localName,
		String qName, Attributes atts) {
	// SAX reports tags in document order, so the linkList tag must come before its links for them
	// to get its feedId in feedUrl.
	if (localName.equalsIgnoreCase("linkList")) {

		result.url = atts.getValue("feedId");
		
	} else if (localName.equalsIgnoreCase("link")) {
				
        LinkEntry item = new LinkEntry(new Scope());

		item.id = "";
        item.title = "";
        item.url = "";
        item.description = "";
        item.thumbnail = "";

		// Every link record needs at least five fields (id, title, url, description and
		// thumbnail), or indexing throws ArrayIndexOutOfBoundsException.
		String[] inputFeed = CommonUtilFunctions.splitByString(atts.getValue("args"), "|");
		
		String key = inputFeed[0];
		item.type = 5;
		item.id = inputFeed[0];
		item.title = inputFeed[1];
		item.url = inputFeed[2];
		item.description = inputFeed[3];
		item.thumbnail = inputFeed[4];
		item.feedUrl = result.url;	
		
		try {				
			this.result.entries.put(key, item);
		} catch (Throwable e) {
		}
	} 
}
}
