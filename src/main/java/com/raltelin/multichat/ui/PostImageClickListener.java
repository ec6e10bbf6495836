/*
 * Opens a full-size popup for one image of the post's image pager. The click stores the page
 * index, the popup's ImageView and the Dialog in PostActivity. Later code reaches them through the
 * activity: the pager adapter refreshes the open popup from them, and the long-press save path
 * reads them. The image is loaded with no size limit, and a long press on it leads to
 * PostImageLongClickListener.
 */
package com.raltelin.multichat.ui;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;

class PostImageClickListener implements View.OnClickListener {

    final PostImagePagerAdapter adapter;
    private final int position;
    private final String url;

    PostImageClickListener(PostImagePagerAdapter a, int position, String url) {
        adapter = a;
        this.position = position;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        final int currentImage = position;
        adapter.activity.pageIndex = currentImage;
        LayoutInflater layoutInflater = LayoutInflater.from(CommonUtilFunctions.getContext());
        View imagePop = layoutInflater.inflate(R.layout.post_image_popup,
                (ViewGroup) adapter.activity.findViewById(R.id.layout_root));
        ImageView fullimage = (ImageView) imagePop.findViewById(R.id.fullimage);
        // Must be set before the display call below, since that call targets the field held in the
        // activity.
        adapter.activity.emojiImageView = fullimage;
        // Replaces any dialog previously stored in the activity; a non-null dialog is what makes
        // the pager adapter also reload the popup image.
        adapter.activity.dialog = new Dialog(CommonUtilFunctions.getContext());
        ImageLoader.getInstance()
                .display(url, adapter.activity.emojiImageView, Integer.MAX_VALUE,
                        Integer.MAX_VALUE, "L", false, ImageKind.ALL_PICTURES,
                        adapter.activity.serviceType.byteValue());
        adapter.activity.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        adapter.activity.dialog.setCancelable(true);
        adapter.activity.dialog.setContentView(imagePop);
        adapter.activity.emojiImageView
                .setOnLongClickListener(new PostImageLongClickListener(this));
        adapter.activity.dialog.show();
    }

}
