/*
 * Handles the save choice in the popup image's long-press menu. With external storage mounted, it
 * saves the popup ImageView's drawing cache to the gallery and toasts success; otherwise it toasts
 * NO_SD_CARD_FOUND.
 */
package com.raltelin.multichat.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.CommonUtilFunctions;

class PostSaveImageListener implements DialogInterface.OnClickListener {

    final PostImageLongClickListener longClickListener;

    PostSaveImageListener(PostImageLongClickListener l) {
        longClickListener = l;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (CommonUtilFunctions.isExternalStorageMounted()) {
            // Reads the cache built in PostImageLongClickListener; the which index is ignored, so
            // any item of the list saves.
            Bitmap bitmap = this.longClickListener.imageClickListener.adapter.activity.emojiImageView.getDrawingCache();
            CommonUtilFunctions.saveBitmapToGallery(bitmap);
            Toast.makeText(this.longClickListener.imageClickListener.adapter.activity,
                    this.longClickListener.imageClickListener.adapter.activity.getString(R.string.save_image_success),
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this.longClickListener.imageClickListener.adapter.activity, R.string.NO_SD_CARD_FOUND,
                    Toast.LENGTH_LONG).show();
        }
    }

}
