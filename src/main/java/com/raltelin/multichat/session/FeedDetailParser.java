/*
 * Turns a single feedDetail start tag into one FeedEntry, and ignores other tags and callbacks.
 * The args attribute packs the post into one pipe-separated record whose first field chooses a
 * layout, F or T, and whose second field is the feed id. Every text field is first reset to an
 * empty string, then the layout copies fields by fixed position, and a comma-separated date field
 * is rebuilt through Calendar into the formatted date string. Finally the feed id is stored, along
 * with a numeric type of 6 for F and 5 otherwise.
 */
package com.raltelin.multichat.session;

import com.raltelin.multichat.util.CommonUtilFunctions;

import java.util.Calendar;

import org.xml.sax.Attributes;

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
		// These six "00" parts are kept when the record is neither F nor T, so the Calendar step
		// below still has six numbers to parse.
		String[] date = {"00", "00", "00", "00", "00", "00"};
		// Resetting to "" means that fields a layout does not fill read as empty text, not null; a
		// record of neither layout leaves them all empty.
		result.userId = "";
		result.wallOwner = "";
		result.timestamp = "";
		result.description = "";
		result.source = "";
		result.text = "";
		result.textComplete = "";
		result.date = "";
		result.userName = "";
		result.link = "";
		result.commentsCount = "";
		result.likesCount = "";
		result.withTagCount = "";
		result.inReplyTo = "";
		result.inReplyTo = "";
		result.privacy = "";
		result.replyCount = "";
		result.postWallOwnerId = "";
		result.postWallOwnerName = "";
		result.moreComments = "";
		result.userName = "";
		result.pictureUserId = "";
		result.userArroba = "";
		result.userType = "";
		result.link = "";
		
		// Fields are read by position, so the order of values in args must match the indices used
		// below; shifting one value moves every later field.
		String[] inputFeedDetail = CommonUtilFunctions.splitByString(atts.getValue("args"), "|");
		
		// Index 1 is read before the layout check, so even a record of an unknown layout needs at
		// least two fields.
		String feedid = inputFeedDetail[1];
		
		
		// An F record must have at least 27 fields (indices 0 to 26). A shorter one throws
		// ArrayIndexOutOfBoundsException.
		if(inputFeedDetail[0].equalsIgnoreCase("F")){
			result.userId = inputFeedDetail[2];
			result.wallOwner = inputFeedDetail[3];
			result.timestamp = inputFeedDetail[4];
			result.source = inputFeedDetail[5];
            result.inReplyTo = inputFeedDetail[6];
            result.text = inputFeedDetail[7];
            // textComplete receives the same text as text.
            result.textComplete = inputFeedDetail[7];
            result.likesCount = inputFeedDetail[8];
            result.privacy = inputFeedDetail[9];
            result.status = inputFeedDetail[10];
            result.replyCount = inputFeedDetail[11];
            result.sharesCount = inputFeedDetail[12];
			date = CommonUtilFunctions.splitByChar(inputFeedDetail[13], ',');
            result.withTagCount = inputFeedDetail[14];
            result.commentsCount = inputFeedDetail[15];
            result.postWallOwnerId = inputFeedDetail[16];
            result.postWallOwnerName = inputFeedDetail[17];
            result.liked = inputFeedDetail[18];
            result.favoritedState = inputFeedDetail[19];
            result.pictureId = inputFeedDetail[20];
            result.userName = inputFeedDetail[21];
            result.pictureUserId = inputFeedDetail[22];
            result.userArroba = inputFeedDetail[23];
            result.userType = inputFeedDetail[24];
            result.link = inputFeedDetail[25];
            // Whether the user may share the post ("T"); it enables the post screen's Share.
            result.userCanShare = inputFeedDetail[26];
            result.feedType = "f";
	}else if(inputFeedDetail[0].equalsIgnoreCase("T")){
            result.userId = inputFeedDetail[2];
            result.wallOwner = inputFeedDetail[2];
            result.timestamp = inputFeedDetail[3];
            result.inReplyTo = inputFeedDetail[4];
            result.userName = inputFeedDetail[5];
            result.text = inputFeedDetail[6];
            result.textComplete = inputFeedDetail[6];
            result.likesCount = inputFeedDetail[7];
            date = CommonUtilFunctions.splitByChar(inputFeedDetail[8], ',');
            result.link = inputFeedDetail[9];
            result.commentsCount = inputFeedDetail[10];
            result.replyCount = inputFeedDetail[11];
            result.sharesCount = inputFeedDetail[12];
            result.withTagCount = inputFeedDetail[13];
            result.pictureId = inputFeedDetail[14];
            result.feedType = inputFeedDetail[15];
        }

		// The date field needs six comma-separated numeric parts: year, month, day, hour, minute
		// and second. Fewer parts throw ArrayIndexOutOfBoundsException, and non-numeric text
		// throws NumberFormatException. The month is reduced by one because Calendar months count
		// from zero, so a month part of 3 becomes index 2 (March). Milliseconds are not set, so
		// they keep the value from the current time.
		Calendar calendar = Calendar.getInstance(); 
	    calendar.set(Calendar.YEAR, Integer.parseInt(date[0])); 
	    calendar.set(Calendar.MONTH, Integer.parseInt(date[1])-1); 
	    calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[2])); 
	    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(date[3]));
	    calendar.set(Calendar.MINUTE, Integer.parseInt(date[4])); 
	    calendar.set(Calendar.SECOND, Integer.parseInt(date[5]));
	    
	    result.date = CommonUtilFunctions.formatTimestamp(calendar);

		try {
			if (localName.equalsIgnoreCase("feedDetail")) {
				result.feedId = feedid;
                // F records get type 6; T records, and records with any other first field, get 5.
                result.type = inputFeedDetail[0].equalsIgnoreCase("F")? 6:5 ;
			}				
		} catch (Throwable e) {
		}
	}
}
}
