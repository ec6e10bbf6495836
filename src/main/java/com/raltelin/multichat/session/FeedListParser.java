package com.raltelin.multichat.session;

import com.raltelin.multichat.util.CommonUtilFunctions;

import java.util.Calendar;

import org.xml.sax.Attributes;

/**
 * Collects one FeedEntry per feed element into a Roster keyed by feed id.
 */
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
	// feedList fills the roster header from syncId, lastId and userId. It is checked separately
	// from feed elements.
	if (localName.equalsIgnoreCase("feedList")) {

		result.title = atts.getValue("syncId");
		result.url = atts.getValue("lastId");
		result.description = atts.getValue("userId");
	}
	if
	(localName.equalsIgnoreCase("feed")) {
		
        FeedEntry item = new FeedEntry(new Scope());
		String[] date = {"00,00,00,00,00,00"};

		// Every text field is blanked first, so fields that the layout does not fill read as empty
		// strings rather than null.
		item.id = "";
        item.ownerId = "";
        item.timestamp = "";
        item.description = "";
        item.message = "";
        item.source = "";
        item.formattedDate = "";
        item.author = "";
        item.link = "";
        item.commentCount = "";
        item.likeCount = "";
        item.tags = "";
        item.parentId = "";
        item.parentId = "";
        item.privacy = "";
        item.status = "";
        item.replyCount = "";
        item.shareCount = "";
        item.sharedFrom = "";
        item.sharedBy = "";
        item.fanName = "";
        item.fanPhoto = "";
        item.fanUrl = "";
        item.fanDescription = "";
        item.fanLink = "";

		// Field 0 picks the layout (F or T) and field 1 is the feed id used as the key.
		String[] inputFeed = CommonUtilFunctions.splitByString(atts.getValue("args"), "|");
		
		String feedid = inputFeed[1];
				
		// F records in a list have 23 fields (indices 0 to 22). There are no likes, comments or
		// photo fields, and fan data starts at field 18.
		if(inputFeed[0].equalsIgnoreCase("F")){
		item.id = inputFeed[2];
        item.ownerId = inputFeed[3];
        item.timestamp = inputFeed[4];
		item.source = inputFeed[5];
        item.parentId = inputFeed[6];
        item.message = inputFeed[7];
        item.likeCount = inputFeed[8];
        item.privacy = inputFeed[9];
        item.status = inputFeed[10];
        item.replyCount = inputFeed[11];
        item.shareCount = inputFeed[12];
		date = CommonUtilFunctions.splitByChar(inputFeed[13], ',');
        item.tags = inputFeed[14];
        item.commentCount = inputFeed[15];
        item.sharedFrom = inputFeed[16];
        item.sharedBy = inputFeed[17];
        item.fanName = inputFeed[18];
        item.fanPhoto = inputFeed[19];
        item.fanUrl = inputFeed[20];
        item.fanDescription = inputFeed[21];
		item.fanLink = inputFeed[22];
		item.kind = "f";
		}else if(inputFeed[0].equalsIgnoreCase("T")){
        item.id = inputFeed[2];
        item.ownerId = inputFeed[2];
        item.timestamp = inputFeed[3];
        item.parentId = inputFeed[4];
        item.author = inputFeed[5];
        item.message = inputFeed[6];
        item.likeCount = inputFeed[7];
        date = CommonUtilFunctions.splitByChar(inputFeed[8], ',');
        item.link = inputFeed[9];
        item.commentCount = inputFeed[10];
        item.shareCount = inputFeed[11];
		item.replyCount = inputFeed[12];
		item.tags = inputFeed[13];
        item.mediaUrl = inputFeed[14];
        item.kind = inputFeed[15];
		}
		
		// The date must be six comma-separated numbers. The month is stored zero-based, so 3
		// becomes 2.
		Calendar calendar = Calendar.getInstance(); 
	    calendar.set(Calendar.YEAR, Integer.parseInt(date[0])); 
	    calendar.set(Calendar.MONTH, Integer.parseInt(date[1])-1); 
	    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2])); 
	    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(date[3]));
	    calendar.set(Calendar.MINUTE, Integer.parseInt(date[4])); 
	    calendar.set(Calendar.SECOND, Integer.parseInt(date[5]));
	    
	    item.formattedDate = CommonUtilFunctions.formatTimestamp(calendar);
		
		// Only the insertion is guarded and logged. Errors raised while splitting or parsing above
		// pass straight to the caller.
		try {				
			this.result.entries.put(feedid, item);
		} catch (Throwable e) {

			CommonUtilFunctions.logDebug( "ERROR EN PARSER DE FEED", e.getMessage());
		}
	}
		}
}
