/*
 * Fills one Conversation with contract data from the start tags of a contract response. Option
 * tags add Counter entries keyed by id, while the succeed and failed tags fill the summary fields
 * and set archived to false or true. The renewable flag is also copied into a static UI setting,
 * so parsing a success changes state beyond the returned result.
 */
package com.raltelin.multichat.session;

import com.raltelin.multichat.ui.NewSettings;

import org.xml.sax.Attributes;

class ContractParser extends BaseHandler {

	private final Conversation result = new Conversation(new Scope());

	ContractParser(ParseContext state) {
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
		
		if (localName.equalsIgnoreCase("contractOptions")) {
			
			// The getContractSucceed and getContractFailed tags also write title, so whichever of
			// these tags comes last in the document decides it.
			result.title = atts.getValue("title");

		} else if (localName.equalsIgnoreCase("contractOption")) {
			
			String itemId = atts.getValue("id");
			String order = atts.getValue("ord");
			
			final Counter item = new Counter(new Scope());
			item.label = atts.getValue("text");
			// An absent or empty ord leaves count at its default, and any other non-numeric text
			// throws NumberFormatException from parseInt.
			if(order != null && order.length() > 0){
				item.count = Integer.parseInt(order);
			}
			
			result.items.put(itemId, item);
			
		} else if (localName.equalsIgnoreCase("getContractSucceed")) {
			
			result.name = atts.getValue("id");
			result.subject = atts.getValue("since");
			result.label = atts.getValue("expiration");
			result.detail = atts.getValue("text");
			result.title = atts.getValue("title");
			// Only the word true, in any case, makes active true; a missing attribute gives false.
			result.active = (atts.getValue("renewable") != null && atts.getValue("renewable").equalsIgnoreCase("true")) ? true : false; 
			NewSettings.showAutoSubscription = result.active;  
			result.archived = false;

		} else if (localName.equalsIgnoreCase("getContractFailed")) {

			result.name = atts.getValue("id");
			result.detail = atts.getValue("message");
			result.title = atts.getValue("title");
			result.createdAt = atts.getValue("reason");
			result.archived = true;
		}
		
	}
}
