/*
 * Builds a Directory of group changes from a group sync document: the list tag gives the sync id,
 * and each group tag becomes a Setting stored under its id, with its name and a ChangeType.
 */
package com.raltelin.multichat.session;

import com.raltelin.multichat.util.ChangeType;

import org.xml.sax.Attributes;

class GroupSyncParser extends BaseHandler {

	private final Directory result = new Directory(new Scope());

	GroupSyncParser(ParseContext state) {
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
		
		if (localName.equalsIgnoreCase("groupSyncList")) {
			
			result.name = atts.getValue("syncId");

		} 
		
		if (localName.equalsIgnoreCase("group")) {
			
			Setting item = new Setting(new Scope());
			String itemId = atts.getValue("id");
			
			item.name = atts.getValue("nam");
			String objectStatus = atts.getValue("objectStatus");
			
			// Every group tag must carry objectStatus, since a null value throws here. Removal is
			// marked RMV, and any other word leaves mode unset.
			if (objectStatus.equalsIgnoreCase("NEW")) {
				
				item.mode = ChangeType.NEW;
				
			} else if (objectStatus.equalsIgnoreCase("UPD")) {
				
				item.mode = ChangeType.UPDATED;
				
			} else if (objectStatus.equalsIgnoreCase("RMV")) {
				
				item.mode = ChangeType.REMOVED;
			}
			
			this.result.values.put(itemId, item);
		}
		
	}
}
