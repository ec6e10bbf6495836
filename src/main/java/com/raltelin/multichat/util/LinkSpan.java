/*
 * Clickable text span for a link. On click it opens url with its type and value through
 * CommonUtilFunctions.openLinkInternal, either at once or, when isOpenLinkConfirm is set, after an
 * OK/Cancel dialog whose OK listener makes the same call. If there is no context, the click does
 * nothing.
 */
package com.raltelin.multichat.util;

import android.app.AlertDialog;
import android.text.style.ClickableSpan;
import android.view.View;

import com.raltelin.multichat.R;

class LinkSpan extends ClickableSpan {

  private final String url;
  private final byte linkType;
  private final String linkValue;

  LinkSpan(String url,byte linkType, String linkValue) {
    super();
    this.url=url;
    this.linkType=linkType;
    this.linkValue = linkValue;
  }

  @Override public void onClick(View v) {
    if(CommonUtilFunctions.getContext() != null) {
      if(CommonUtilFunctions.isOpenLinkConfirm) {
        AlertDialog.Builder builder=new AlertDialog.Builder(CommonUtilFunctions.getContext());
        builder.setMessage(R.string.open_link);
        builder.setPositiveButton(R.string.alert_dialog_Ok, new LinkSpanOkListener(this,url, linkType, linkValue)).setCancelable(true).create();
        builder.setNegativeButton(R.string.alert_dialog_Cancel, new LinkSpanCancelListener(this)).setCancelable(true).create();
        builder.show();
      }
      else { // open the link, no prompting
        CommonUtilFunctions.openLinkInternal(url,linkType,linkValue);
      }
    }
  }
}
