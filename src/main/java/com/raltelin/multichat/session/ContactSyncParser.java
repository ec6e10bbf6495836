/*
 * Builds an Index of contact changes from a contact sync document, reading only the attributes of
 * start tags; the other callbacks do nothing. The list tag supplies the sync id, and each contact
 * tag becomes one Contact, stored in the entries map under its id attribute. The objectStatus
 * attribute picks which extra attributes are read and which ChangeType is recorded.
 */
package com.raltelin.multichat.session;

import com.raltelin.multichat.util.ChangeType;
import com.raltelin.multichat.util.CommonUtilFunctions;

import org.xml.sax.Attributes;

class ContactSyncParser extends BaseHandler {

	private final Index result = new Index(new Scope());

	ContactSyncParser(ParseContext state) {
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
		
		// The two checks are independent, so each start tag is tested against both names, though
		// only one can match.
		if (localName.equalsIgnoreCase("contactSyncList")) {
			
			result.name = atts.getValue("syncId");

		} 
		
		if (localName.equalsIgnoreCase("contact")) {
			
			Contact item = new Contact(new Scope());
			String itemId = atts.getValue("id");
			
			item.name = atts.getValue("usn");
			item.nickname = atts.getValue("gid");
			
			String objectStatus = atts.getValue("objectStatus");
			
			// Every contact tag must carry objectStatus, because calling equalsIgnoreCase on a
			// missing (null) value throws NullPointerException.
			if (objectStatus.equalsIgnoreCase("NEW")) {
				
				item.presence = ChangeType.NEW;
				item.email = atts.getValue("isMobileEnabled");
				item.phone = atts.getValue("isMessengerUser");
				String status = atts.getValue("sts");
				// A missing sts gives code 0; a present one is trimmed first, so surrounding
				// spaces do not change the code.
				item.age = status != null ? CommonUtilFunctions.presenceStringToCode(status.trim()) : 0;
				item.website = atts.getValue("dsn");
				
			} else if (objectStatus.equalsIgnoreCase("UPD")) {
				
				item.address = atts.getValue("isMobileLogin");
				item.phone = atts.getValue("isMessengerUser");
				String status = atts.getValue("sts");
				item.age = status != null ? CommonUtilFunctions.presenceStringToCode(status.trim()) : 0;
				item.website = atts.getValue("dsn");
				item.bio = atts.getValue("stt");
				item.presence = ChangeType.UPDATED;
								
			} else if (objectStatus.equalsIgnoreCase("DLT")) {
								
				// Any other objectStatus leaves presence unset, and only the common attributes
				// below are read.
				item.presence = ChangeType.REMOVED;
			}
			
			// These three attributes are read for every status, including deletions.
			item.city = atts.getValue("bld");
			item.country = atts.getValue("hasPicture");	
			item.zipCode = atts.getValue("email");
			
			this.result.entries.put(itemId, item);
		}
		
	}
}
