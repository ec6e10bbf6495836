/*
 * Builds a Roster of feed posts from a feed list document, reading only start tags. The feedList
 * tag fills the roster's paging and owner fields, and each feed tag becomes a FeedEntry, added to
 * the entries map under its feed id. Each feed's args attribute is a pipe-separated record whose
 * first field selects the F or T layout. Its comma-separated date is rebuilt through Calendar into
 * a formatted date string. Unlike the detail parser, F records here stop at index 22 and carry no
 * liked, favorite or share-permission fields.
 */
package com.raltelin.multichat.session;

import com.raltelin.multichat.util.CommonUtilFunctions;

import java.util.Calendar;

import org.xml.sax.Attributes;

class FeedListParser extends BaseHandler {

	private final Roster result = new Roster(new Scope());
	

	FeedListParser(ParseContext state) {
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
	if (localName.equalsIgnoreCase("feedList")) {

		// The roster's title, url and description fields hold syncId, lastId and userId, so
		// readers of the Roster must take those values from these fields.
		result.title = atts.getValue("syncId");
		result.url = atts.getValue("lastId");
		result.description = atts.getValue("userId");
	}
	if
	(localName.equalsIgnoreCase("feed")) {
		
        FeedEntry item = new FeedEntry(new Scope());
		// These six "00" parts stay when the record is neither F nor T, so the Calendar step still
		// has six numbers to parse.
		String[] date = {"00", "00", "00", "00", "00", "00"};

		// Empty strings keep unfilled fields non-null. Fields not in this list, such as pictureId
		// and feedType, keep whatever the constructor gives them unless a layout sets them.
		item.userId = "";
        item.wallOwner = "";
        item.timestamp = "";
        item.description = "";
        item.text = "";
        item.source = "";
        item.date = "";
        item.userName = "";
        item.link = "";
        item.commentsCount = "";
        item.likesCount = "";
        item.withTagCount = "";
        item.inReplyTo = "";
        item.inReplyTo = "";
        item.privacy = "";
        item.status = "";
        item.replyCount = "";
        item.sharesCount = "";
        item.postWallOwnerId = "";
        item.postWallOwnerName = "";
        item.userName = "";
        item.pictureUserId = "";
        item.userArroba = "";
        item.userType = "";
        item.link = "";

		String[] inputFeed = CommonUtilFunctions.splitByString(atts.getValue("args"), "|");
		
		// Index 1 is read before the layout check, so every feed record needs at least two fields.
		String feedid = inputFeed[1];
				
		// An F record needs at least 23 fields (indices 0 to 22), and its feedType is fixed to
		// "f".
		if(inputFeed[0].equalsIgnoreCase("F")){
		item.userId = inputFeed[2];
        item.wallOwner = inputFeed[3];
        item.timestamp = inputFeed[4];
		item.source = inputFeed[5];
        item.inReplyTo = inputFeed[6];
        item.text = inputFeed[7];
        item.likesCount = inputFeed[8];
        item.privacy = inputFeed[9];
        item.status = inputFeed[10];
        item.replyCount = inputFeed[11];
        item.sharesCount = inputFeed[12];
		date = CommonUtilFunctions.splitByChar(inputFeed[13], ',');
        item.withTagCount = inputFeed[14];
        item.commentsCount = inputFeed[15];
        item.postWallOwnerId = inputFeed[16];
        item.postWallOwnerName = inputFeed[17];
        item.userName = inputFeed[18];
        item.pictureUserId = inputFeed[19];
        item.userArroba = inputFeed[20];
        item.userType = inputFeed[21];
		item.link = inputFeed[22];
		item.feedType = "f";
		}else if(inputFeed[0].equalsIgnoreCase("T")){
        item.userId = inputFeed[2];
        item.wallOwner = inputFeed[2];
        item.timestamp = inputFeed[3];
        item.inReplyTo = inputFeed[4];
        item.userName = inputFeed[5];
        item.userArroba = inputFeed[5];
        item.text = inputFeed[6];
        item.likesCount = inputFeed[7];
        date = CommonUtilFunctions.splitByChar(inputFeed[8], ',');
        item.link = inputFeed[9];
        item.commentsCount = inputFeed[10];
        item.sharesCount = inputFeed[11];
		item.replyCount = inputFeed[12];
		item.withTagCount = inputFeed[13];
        item.pictureId = inputFeed[14];
        item.feedType = inputFeed[15];
		}
		
		// Six comma-separated numeric parts are required, in the order year, month, day, hour,
		// minute, second. The month is reduced by one because Calendar months count from zero, so
		// a month part of 3 becomes index 2 (March). Milliseconds keep the value from the current
		// time.
		Calendar calendar = Calendar.getInstance(); 
	    calendar.set(Calendar.YEAR, Integer.parseInt(date[0])); 
	    calendar.set(Calendar.MONTH, Integer.parseInt(date[1])-1); 
	    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2])); 
	    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(date[3]));
	    calendar.set(Calendar.MINUTE, Integer.parseInt(date[4])); 
	    calendar.set(Calendar.SECOND, Integer.parseInt(date[5]));
	    
	    item.date = CommonUtilFunctions.formatTimestamp(calendar);
		
		try {				
			// If storing fails, the message is logged and this feed is dropped, but the later feed
			// tags are still parsed.
			this.result.entries.put(feedid, item);
		} catch (Throwable e) {

			CommonUtilFunctions.logDebug( "ERROR EN PARSER DE FEED", e.getMessage());
		}
	}
		}
}
