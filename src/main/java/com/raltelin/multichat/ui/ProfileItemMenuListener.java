/*
 * Handles the menu of a long-pressed profile feed item. Choice 0 saves the item's content image
 * from its drawing cache to the gallery when external storage is mounted. Any other choice copies
 * the item's text to the clipboard and confirms with a vertically centered custom toast showing
 * that text. Both paths dismiss the dialog.
 */
package com.raltelin.multichat.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.CommonUtilFunctions;

class ProfileItemMenuListener implements DialogInterface.OnClickListener {

    final ProfileActivity activity;
    private final FeedViewHolder3 item;
    private final String text;

    ProfileItemMenuListener(ProfileActivity a, FeedViewHolder3 i, String t) {
        activity = a;
        item = i;
        text = t;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Only index 0 is the save entry; every other index falls through to copy.
        if (which == 0) {
            if (CommonUtilFunctions.isExternalStorageMounted()) {
                Bitmap bitmap = item.contentImage.getDrawingCache();
                CommonUtilFunctions.saveBitmapToGallery(bitmap);
                Toast.makeText(activity, activity.getString(R.string.save_image_success), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, R.string.NO_SD_CARD_FOUND, Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        } else {
            // ClipData and the content ClipboardManager exist from API 11; older devices use
            // android.text.ClipboardManager, which takes the text directly.
            if (Build.VERSION.SDK_INT >= 11) {
                ClipboardManager clipboard = (ClipboardManager) CommonUtilFunctions.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip label is the text_copy string; the copied content is the text given to
                // the constructor.
                ClipData clip = ClipData.newPlainText(activity.getResources().getString(R.string.text_copy), text);
                clipboard.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) CommonUtilFunctions.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            }
            LayoutInflater inflater = activity.getLayoutInflater();
            // Inflated with no parent because the layout becomes the toast's view, not part of the
            // activity hierarchy.
            View layout = inflater.inflate(R.layout.custom_toast, null);
            TextView title = (TextView) layout.findViewById(R.id.toast_title);
            title.setText(R.string.text_copy);
            TextView body = (TextView) layout.findViewById(R.id.toast_text);
            body.setText(text);
            Toast toast = new Toast(activity);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            dialog.dismiss();
            toast.show();
        }
    }
}
