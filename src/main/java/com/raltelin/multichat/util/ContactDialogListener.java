/*
 * Dialog button listener that opens a WebDialog profile for a contact. The name is XML-escaped and
 * passed along with the service type; the dialog and button arguments are ignored.
 */
package com.raltelin.multichat.util;

import android.content.DialogInterface;

import com.raltelin.multichat.ui.WebDialog;

class ContactDialogListener implements DialogInterface.OnClickListener {

  private final String contactName;
  private final byte serviceType;

  ContactDialogListener(String contactName, byte serviceType) {
    super();
    this.contactName=contactName;
    this.serviceType=serviceType;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    String escapedName=CommonUtilFunctions.escapeXml(contactName);
    WebDialog profileDialog=new WebDialog(CommonUtilFunctions.getContext(), escapedName, serviceType, true,"");
    profileDialog.show();
  }
}
