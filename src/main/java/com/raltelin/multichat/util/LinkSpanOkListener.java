/*
 * OK button listener for the prompt shown by LinkSpan. It holds the url, link type and value of
 * that link and opens them through CommonUtilFunctions.openLinkInternal.
 */
package com.raltelin.multichat.util;

import android.content.DialogInterface;

class LinkSpanOkListener implements DialogInterface.OnClickListener {

  private final String url;
  private final byte linkType;
  private final String linkValue;
  final LinkSpan owner;
  
  LinkSpanOkListener(LinkSpan owner,String url,byte linkType, String linkValue) {
    this.owner = owner;  
    this.url=url;
    this.linkType=linkType;
    this.linkValue=linkValue;
  }

  @Override public void onClick(DialogInterface dialog, int which) {
    CommonUtilFunctions.openLinkInternal(url, linkType,linkValue);
  }
}
