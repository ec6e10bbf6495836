/*
 * Handles a two-choice action dialog for a post. Choice 0 saves the header avatar's drawing cache
 * to the gallery. Any other choice copies the text given at construction to the clipboard and
 * shows it in a centred custom toast.
 */
package com.raltelin.multichat.ui;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.CommonUtilFunctions;

class PostItemActionDialogListener implements DialogInterface.OnClickListener {
  final PostActivity activity;
  private final String text;

  PostItemActionDialogListener(PostActivity activity, String txt) {
    this.activity = activity;
    this.text = txt;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // which is the index of the tapped item. Only 0 saves, so every other index copies text.
    if (which == 0) {
      // save image

      if (CommonUtilFunctions.isExternalStorageMounted()) {
        // Saves the drawing cache of headerHolder.avatarView, but only when external storage is
        // mounted.
        CommonUtilFunctions.saveBitmapToGallery(activity.headerHolder.avatarView.getDrawingCache());
        Toast.makeText(activity, activity.getString(R.string.save_image_success), Toast.LENGTH_LONG)
                .show();
      } else {
        // When no storage is mounted, nothing is saved and the no-SD-card message is shown.
        Toast.makeText(activity, R.string.NO_SD_CARD_FOUND, Toast.LENGTH_LONG).show();
      }
    } else {
      // copy text
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) CommonUtilFunctions
                .getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is the text_copy string, and its content is the plain text.
        ClipData clip = android.content.ClipData.newPlainText((activity.getResources()
                .getString(R.string.text_copy)), text);
        clipboard.setPrimaryClip(clip);
      } else {
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) CommonUtilFunctions
                .getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
      }
      // The custom toast shows the copy title above the copied text, briefly, at the vertical
      // centre.
      LayoutInflater inflater = LayoutInflater.from(activity);
      View view = inflater.inflate(R.layout.custom_toast, null);
      ((TextView) view.findViewById(R.id.toast_title)).setText(R.string.text_copy);
      ((TextView) view.findViewById(R.id.toast_text)).setText(text);
      Toast toast = new Toast(activity);
      toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
      toast.setDuration(Toast.LENGTH_SHORT);
      toast.setView(view);
      toast.show();
    }
  }
}
