/*
 * Collects the users who liked a post into a Batch, adding one Participant per start tag other
 * than likeList, decoded from a pipe-separated args record.
 */
package com.raltelin.multichat.session;

import com.raltelin.multichat.util.CommonUtilFunctions;

import org.xml.sax.Attributes;

class LikeListParser extends BaseHandler {

	private final Batch result = new Batch(new Scope());

	LikeListParser(ParseContext state) {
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
	
		if (!localName.equals("likeList")) {
			
			String[] inputFan = CommonUtilFunctions.splitByString(atts.getValue("args"), "|");
			
			Participant item = new Participant(new Scope());
			
			// Only the F layout is decoded, and it needs at least six fields. Any other first
			// field still adds a Participant with default values.
			if(inputFan[0].equalsIgnoreCase("F")){
				item.name = String.valueOf(6);
				item.key = inputFan[1];
				item.role = inputFan[2];
				item.avatar = inputFan[3];
				item.status = inputFan[4];
				// Field 5 equal to T, in any case, sets muted; any other value clears it.
				if(inputFan[5].equalsIgnoreCase("T")){
					item.muted = true;
				}else{
					item.muted = false;
				}
				
			}
		
			
			result.items.add(item);
		
		}
						
	}
}
