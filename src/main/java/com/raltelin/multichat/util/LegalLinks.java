/*
 * Constants read from string resources when the interface is first initialized, so a context must
 * exist by then.
 */
package com.raltelin.multichat.util;

import com.raltelin.multichat.R;

public interface LegalLinks {
  String termsUrl   = CommonUtilFunctions.getContext().getString(R.string.terms_url);
  String privacyUrl = CommonUtilFunctions.getContext().getString(R.string.privacy_url);
}
