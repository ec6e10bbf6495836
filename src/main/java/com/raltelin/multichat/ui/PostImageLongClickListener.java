/*
 * On a long press of the popup image, builds its drawing cache. Only if a bitmap results does it
 * offer the only_save_picture list, whose choice PostSaveImageListener handles.
 */
package com.raltelin.multichat.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.view.View;

import com.raltelin.multichat.R;

class PostImageLongClickListener implements View.OnLongClickListener {

    final PostImageClickListener imageClickListener;

    PostImageLongClickListener(PostImageClickListener l) {
        imageClickListener = l;
    }

    @Override
    public boolean onLongClick(View v) {
        // The cache built here is what PostSaveImageListener reads later through getDrawingCache.
        this.imageClickListener.adapter.activity.emojiImageView.buildDrawingCache();
        Bitmap bitmap = this.imageClickListener.adapter.activity.emojiImageView.getDrawingCache();
        if (bitmap != null) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.imageClickListener.adapter.activity);
            dialog.setTitle("").setItems(R.array.only_save_picture,
                    new PostSaveImageListener(this));
            dialog.create();
            dialog.show();
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
