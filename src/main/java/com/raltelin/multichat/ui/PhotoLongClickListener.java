/*
 * On a long press, offers a save-picture dialog when the fragment's image yields a drawing-cache
 * bitmap. Returning false leaves the long click unconsumed.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;

import com.raltelin.multichat.R;

class PhotoLongClickListener implements View.OnLongClickListener {
		  final PhotoFragment fragment;
  PhotoLongClickListener(PhotoFragment fragment) {
    this.fragment = fragment;
  }

@Override

  public boolean onLongClick(View v) {

    // Builds the cache here so that SavePictureClickListener can later read the same drawing
    // cache.
    fragment.photoImage.buildDrawingCache();
    Bitmap bitmap = fragment.photoImage.getDrawingCache();

    if (bitmap != null) {
      AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
      builder.setTitle("").setItems(R.array.only_save_picture,
              new SavePictureClickListener(this));
      builder.create();
      builder.show();

    }
    return false;
  }
}
