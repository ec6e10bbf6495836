/*
 * Saves the long-pressed photo's drawing cache to the gallery when external storage is mounted.
 * Success or the missing-card message is toasted through the fragments' shared static pager
 * activity. The dialog item index is not read.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.CommonUtilFunctions;

class SavePictureClickListener implements DialogInterface.OnClickListener {
  final PhotoLongClickListener listener;

  SavePictureClickListener(PhotoLongClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (CommonUtilFunctions.isExternalStorageMounted()) {
      // Reads the cache that PhotoLongClickListener built before it showed the dialog.
      CommonUtilFunctions.saveBitmapToGallery(listener.fragment.photoImage.getDrawingCache());
      Toast.makeText(PhotoFragment.pagerActivity,
              PhotoFragment.pagerActivity.getString(R.string.save_image_success),
              Toast.LENGTH_LONG).show();
    } else {
      Toast.makeText(PhotoFragment.pagerActivity, R.string.NO_SD_CARD_FOUND, Toast.LENGTH_LONG).show();
    }
  }
}
