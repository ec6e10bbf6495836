/*
 * Clickable text span that opens ProfileActivity for a contact. It passes the contact's phone
 * field as szContactId and the string "6" as szServiceId, and starts the activity from the context
 * returned by CommonUtilFunctions.getContext().
 */
package com.raltelin.multichat.util;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.raltelin.multichat.session.Location;
import com.raltelin.multichat.ui.ProfileActivity;

class ContactLinkSpan extends ClickableSpan {
	private final Location contact;
	
	ContactLinkSpan(Location contact) {
		super();
		this.contact 	= contact;
	}

	@Override
	public void onClick(View v) {
         Intent contactProfileActy = new Intent();
         /* Set Variables to go to ProfileActivity */
		 contactProfileActy.putExtra("szContactId", contact.phone);
		 contactProfileActy.putExtra("szServiceId", String.valueOf(6));
		 contactProfileActy.setClass(CommonUtilFunctions.getContext(),ProfileActivity.class);
         CommonUtilFunctions.getContext().startActivity(contactProfileActy);	
	
		
	}
}
