package com.raltelin.multichat.session;

import com.raltelin.multichat.util.CommonUtilFunctions;

import java.util.Calendar;

import org.xml.sax.Attributes;

/**
 * Fills a single FeedEntry from a feedDetail element whose args attribute is a pipe-separated
 * record.
 */
class FeedDetailParser extends BaseHandler {

	private final FeedEntry result = new FeedEntry(new Scope());
	

	FeedDetailParser(ParseContext state) {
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
	
		
	if (localName.equalsIgnoreCase("feedDetail")) {
		String[] date = {"00,00,00,00,00,00"};
		// Every text field is blanked first, so fields that the chosen layout does not fill read
		// as empty strings rather than null.
		result.id = "";
		result.ownerId = "";
		result.timestamp = "";
		result.description = "";
		result.source = "";
		result.message = "";
		result.snippet = "";
		result.formattedDate = "";
		result.author = "";
		result.link = "";
		result.commentCount = "";
		result.likeCount = "";
		result.tags = "";
		result.parentId = "";
		result.parentId = "";
		result.privacy = "";
		result.replyCount = "";
		result.sharedFrom = "";
		result.sharedBy = "";
		result.comments = "";
		result.fanName = "";
		result.fanPhoto = "";
		result.fanUrl = "";
		result.fanDescription = "";
		result.fanLink = "";
		
		// Field 0 picks the layout (F or T) and field 1 is the feed id. Every other field position
		// depends on the layout.
		String[] inputFeedDetail = CommonUtilFunctions.splitByString(atts.getValue("args"), "|");
		
		String feedid = inputFeedDetail[1];
		
		
		// An F record must have at least 26 fields (indices 0 to 25). A shorter one throws
		// ArrayIndexOutOfBoundsException.
		if(inputFeedDetail[0].equalsIgnoreCase("F")){
			result.id = inputFeedDetail[2];
			result.ownerId = inputFeedDetail[3];
			result.timestamp = inputFeedDetail[4];
			result.source = inputFeedDetail[5];
            result.parentId = inputFeedDetail[6];
            result.message = inputFeedDetail[7];
            // snippet receives the same text as message.
            result.snippet = inputFeedDetail[7];
            result.likeCount = inputFeedDetail[8];
            result.privacy = inputFeedDetail[9];
            result.status = inputFeedDetail[10];
            result.replyCount = inputFeedDetail[11];
            result.shareCount = inputFeedDetail[12];
			// The date field is six comma-separated numbers: year, month, day, hour, minute and
			// second.
			date = CommonUtilFunctions.splitByChar(inputFeedDetail[13], ',');
            result.tags = inputFeedDetail[14];
            result.commentCount = inputFeedDetail[15];
            result.sharedFrom = inputFeedDetail[16];
            result.sharedBy = inputFeedDetail[17];
            result.likes = inputFeedDetail[18];
            result.comments = inputFeedDetail[19];
            result.photo = inputFeedDetail[20];
            result.fanName = inputFeedDetail[21];
            result.fanPhoto = inputFeedDetail[22];
            result.fanUrl = inputFeedDetail[23];
            result.fanDescription = inputFeedDetail[24];
            result.fanLink = inputFeedDetail[25];
            result.kind = "f";
	}else if(inputFeedDetail[0].equalsIgnoreCase("T")){
            result.id = inputFeedDetail[2];
            result.ownerId = inputFeedDetail[2];
            result.timestamp = inputFeedDetail[3];
            result.parentId = inputFeedDetail[4];
            result.author = inputFeedDetail[5];
            result.message = inputFeedDetail[6];
            result.snippet = inputFeedDetail[6];
            result.likeCount = inputFeedDetail[7];
            date = CommonUtilFunctions.splitByChar(inputFeedDetail[8], ',');
            result.link = inputFeedDetail[9];
            result.commentCount = inputFeedDetail[10];
            result.replyCount = inputFeedDetail[11];
            result.shareCount = inputFeedDetail[12];
            result.tags = inputFeedDetail[13];
            result.mediaUrl = inputFeedDetail[14];
            result.kind = inputFeedDetail[15];
        }

		// Calendar months are zero-based, so a month of 3 is stored as 2. Milliseconds are not set
		// and keep the current time's value.
		Calendar calendar = Calendar.getInstance(); 
	    calendar.set(Calendar.YEAR, Integer.parseInt(date[0])); 
	    calendar.set(Calendar.MONTH, Integer.parseInt(date[1])-1); 
	    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2])); 
	    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(date[3]));
	    calendar.set(Calendar.MINUTE, Integer.parseInt(date[4])); 
	    calendar.set(Calendar.SECOND, Integer.parseInt(date[5]));
	    
	    result.formattedDate = CommonUtilFunctions.formatTimestamp(calendar);

		try {
			if (localName.equalsIgnoreCase("feedDetail")) {
				result.key = feedid;
                // type is 6 for F records and 5 for every other kind.
                result.type = inputFeedDetail[0].equalsIgnoreCase("F")? 6:5 ;
			}				
		} catch (Throwable e) {
		}
	}
}
}
