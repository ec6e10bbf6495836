/*
 * Records a file transfer event in one FileTransferMessage, choosing what to read by the name of
 * each start tag. Each event kind reads its own set of attributes: acceptance, denial, completion,
 * cancellation, a new offer, a start notice, or a chunk of data. All tags write into the same
 * result object. If a document held several event tags, later ones would overwrite the fields they
 * share and leave the other fields as earlier tags set them. Tag names match ignoring case, and
 * unknown tags are ignored.
 */
package com.raltelin.multichat.session;

import com.raltelin.multichat.util.TaskStatus;

import org.xml.sax.Attributes;

class FileTransferParser extends BaseHandler {

	private final FileTransferMessage result = new FileTransferMessage(new Scope());

	FileTransferParser(ParseContext state) {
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
		
		if(localName.equalsIgnoreCase("fileTransferAccepted")) {
            	
			result.chatId = atts.getValue("chatId");
			result.fileName = atts.getValue("fileName");
			result.transferId = atts.getValue("transferId");
        	
		} else if(localName.equalsIgnoreCase("fileTransferDenied")) {
        
			// A denial reads no transferId, so that field keeps whatever value it already had.
			result.chatId = atts.getValue("chatId");
			result.fileName = atts.getValue("fileName");
			
		} else if(localName.equalsIgnoreCase("fileTransferCompleted") || localName.equalsIgnoreCase("fileTransferCompleted")) {
        	            
        	result.chatId = atts.getValue("chatId");
        	result.transferId = atts.getValue("transferId");
        	result.syncId = atts.getValue("syncId");
        	
        	// transferStatus maps onto TaskStatus by word, ignoring case. A missing attribute or
        	// any other word leaves status unchanged.
        	String status = atts.getValue("transferStatus");
        	if(status != null){
        		if(status.equalsIgnoreCase("succeeded")){
            		result.status = TaskStatus.SUCCEEDED;
            	} else if(status.equalsIgnoreCase("canceled")){
            		result.status = TaskStatus.CANCELED;
            	} else if(status.equalsIgnoreCase("failed")){
            		result.status = TaskStatus.FAILED;
            	}
        	}
  
		} else if(localName.equalsIgnoreCase("fileTransferCanceled")) {
        	
        	// A cancellation reads the same ids as a completion but sets no status here.
        	result.chatId = atts.getValue("chatId");
        	result.transferId = atts.getValue("transferId");
        	result.syncId = atts.getValue("syncId");
        	
		} else if(localName.equalsIgnoreCase("newFileTransfer")){
        	
			result.chatId = atts.getValue("chatId");
			result.transferId = atts.getValue("transferId");
			result.syncId = atts.getValue("syncId");
			result.fromId = atts.getValue("fromId");
			// The offer reads the plural attributes filesSizes and filesNames, as text, into the
			// singular fileSize and fileName fields.
			result.fileSize = atts.getValue("filesSizes");
			result.fileName = atts.getValue("filesNames");
        	
		} else if(localName.equalsIgnoreCase("startFileTransfer")){
        	        	
			result.chatId = atts.getValue("chatId");
			result.transferId = atts.getValue("transferId");
			result.syncId = atts.getValue("syncId");
			// Unlike the offer, the start notice reads the singular fileSize attribute.
			result.fileSize = atts.getValue("fileSize");
        	
		} else if(localName.equalsIgnoreCase("fileTransferData")) {

			result.chatId = atts.getValue("chatId");
	        result.transferId = atts.getValue("transferId");
	        result.syncId = atts.getValue("syncId");
	        result.fromId = atts.getValue("fromId");
	        // The chunk is kept as the attribute's text, with no decoding here.
	        result.data = atts.getValue("data");
		}
		
	}
}
