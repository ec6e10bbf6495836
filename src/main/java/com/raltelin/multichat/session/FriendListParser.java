/*
 * Fills a Group with the users of a friend, follower or following list, reading start tags. The
 * list tags record the paging offset and owner. Every other tag except userList is parsed as one
 * Member from its pipe-separated args record, whose first field selects the F or T layout. The
 * offsets are also written into static SessionManager fields, which changes shared session state.
 */
package com.raltelin.multichat.session;

import com.raltelin.multichat.util.CommonUtilFunctions;

import org.xml.sax.Attributes;

class FriendListParser extends BaseHandler {

	private final Group result = new Group(new Scope());
		

	FriendListParser(ParseContext state) {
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
		
		if (localName.equals("friendList") || localName.equals("followersList") || localName.equals("followingList")) {
			
			SessionManager.lastError = atts.getValue("offset");
			
			result.name = SessionManager.lastError;
			result.link = atts.getValue("userId");
			
		} else if (localName.equals("userList")) {
			
			SessionManager.lastSender = atts.getValue("offset");
			
		} else {
			
			// Any tag not named above reaches this branch, so each must carry args. Indices 1 to 3
			// are read for every layout.
			String[] inputFriend = CommonUtilFunctions.splitByString(atts.getValue("args"), "|");
			
			Member member = new Member(new Scope());
			
			// An F record needs 6 fields, or 7 on a user tag; a T record needs 13.
			if(inputFriend[0].equalsIgnoreCase("F")){
				member.title = String.valueOf(6);
				member.avatar = inputFriend[4];
				if(inputFriend[5].equalsIgnoreCase("T")){
					member.selected = true;
				}else{
					member.selected = false;
				}
				if(localName.equals("user")){
					member.nickname = inputFriend[6];
				}
			}else if(inputFriend[0].equalsIgnoreCase("T")){
				member.title = String.valueOf(5);
				member.avatar = inputFriend[5];
				if(inputFriend[6].equalsIgnoreCase("T")){
					member.selected = true;
				}else{
					member.selected = false;
				}
				member.email = inputFriend[11];
				member.phone = inputFriend[12];
			}
			
			member.identifier = inputFriend[1];
			member.summary = inputFriend[2];
			member.url = inputFriend[3];
		
			
			result.items.add(member);
		
		}
						
	}
}
