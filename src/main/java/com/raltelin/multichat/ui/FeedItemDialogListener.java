/*
 * Handles the choice made in a feed item's options dialog: option 0 saves the item's image to the
 * gallery, and any other option copies the item's text to the clipboard and shows a custom toast
 * containing it. The image is read from the drawing cache of the holder's image view at click
 * time, while the text is fixed when the listener is built. Toasts are created through the feed
 * list's activity, so the fragment must still be attached when an option is chosen.
 */
package com.raltelin.multichat.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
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

class FeedItemDialogListener
        implements
        DialogInterface.OnClickListener {
    final FeedList feedList;

    private final FeedViewHolder2 item;

    private final String text;

    FeedItemDialogListener(FeedList fList,
            FeedViewHolder2 aItem,
            String aText) {
        feedList = fList;
        item = aItem;
        text = aText;
    }

    @Override
    public void
    onClick(DialogInterface dialog,
            int which) {
        // which is the selected list index; only 0 saves the image, and every other value copies
        // the text.
        if (which == 0) {
            // Saving is attempted only when external storage is mounted; otherwise an error toast
            // is shown and nothing is written.
            if(CommonUtilFunctions.isExternalStorageMounted()) {
                CommonUtilFunctions.saveBitmapToGallery(
                        item.feedImageView.getDrawingCache());
                Toast.makeText(feedList.getActivity(),
                        feedList.getActivity().getString(
                                R.string.save_image_success),
                        Toast.LENGTH_LONG).show();
            }
            else
                Toast.makeText(feedList.getActivity(),
                        R.string.NO_SD_CARD_FOUND,
                        Toast.LENGTH_LONG).show();

        } else {
            // android.content.ClipboardManager and ClipData exist from API level 11; older devices
            // fall back to the text-only android.text.ClipboardManager from the same system
            // service.
            if (Build.VERSION.SDK_INT >= 11) {
                ClipboardManager clipboard = (ClipboardManager) CommonUtilFunctions.getContext()
                        .getSystemService(
                                Context.CLIPBOARD_SERVICE);
                // The clip label is the localized text_copy string, and the clip content is the
                // stored text.
                ClipData clip = ClipData.newPlainText(
                        feedList.getActivity().getString(
                                R.string.text_copy), text);
                clipboard.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager clipboard =
                        (android.text.ClipboardManager) CommonUtilFunctions.getContext()
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            }

            // Show copy text notification
            LayoutInflater inflater = LayoutInflater.from(
                    feedList.getActivity());
            // The view is inflated with a null root because it becomes the toast's own view rather
            // than part of a layout.
            View layout = inflater.inflate(
                    R.layout.custom_toast, null);

            // set the text of the TextView of the message
            ((TextView) layout.findViewById(R.id.toast_title))
                    .setText(R.string.text_copy);
            ((TextView) layout.findViewById(R.id.toast_text))
                    .setText(text);

            // display toast
            android.widget.Toast toast =
                    new android.widget.Toast(
                            feedList.getActivity().
                                    getApplicationContext());
            toast.setGravity(Gravity.CENTER_VERTICAL, 0,
                    0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            // The options dialog is dismissed here, before the toast is shown, only on the copy
            // path; the save path does not dismiss it in this method.
            dialog.dismiss();
            toast.show();
        }
    }
}
