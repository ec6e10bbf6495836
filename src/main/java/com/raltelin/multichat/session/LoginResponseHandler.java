/*
 * SAX handler that fills a Session from the attributes of every element without checking its name.
 * Each element reassigns every field, so the last element's attributes win.
 */
package com.raltelin.multichat.session;

import java.util.Objects;

import org.xml.sax.Attributes;

class LoginResponseHandler extends BaseHandler {
	final ParseContext parent;
	private final Session loginData = new Session(Objects.requireNonNull(new Scope()));

	@Override
	public ParsedResult getResult() {
		return loginData;
	}

	LoginResponseHandler(ParseContext context) {
		super(context);
		parent = context;
	}

	public void characters(char[] ch, int start, int length) {
	}

	public void endDocument() {
	}

	public void endElement(String uri, String localName, String qName) {
	}

	public void startDocument() {
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		this.loginData.token = attributes.getValue("pwd");
		// A reason attribute sets remember and stores reason in secret. If consent is also
		// present, the static SessionManager.contactsLoading is set, and it is never cleared here.
		if (attributes.getValue("reason") != null) {
			this.loginData.remember = true;
			this.loginData.secret = attributes.getValue("reason");
			if (attributes.getValue("consent") != null)
				SessionManager.contactsLoading = true;
		} else {
			this.loginData.remember = false;
			this.loginData.secret = null;
		}
		// A missing userId becomes an empty string rather than null; usr is stored as is.
		if (attributes.getValue("userId") != null)
			this.loginData.login = attributes.getValue("userId");
		else
			this.loginData.login = "";
		
		this.loginData.display = attributes.getValue("usr");
	}
}
