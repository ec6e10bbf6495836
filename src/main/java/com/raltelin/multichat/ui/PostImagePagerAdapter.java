/*
 * Supplies the pages of PostActivity's image pager, one RecyclingImageView per URL, each opening
 * the popup viewer on click. Pages are built on demand, added to the container and removed on
 * destroy, with the view itself as the page key. Because getItemPosition reports every page as
 * unknown, notifyDataSetChanged rebuilds all pages. Each rebuild also reloads the popup image once
 * a dialog has been opened.
 */
package com.raltelin.multichat.ui;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.raltelin.multichat.R;
import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.ImageKind;
import com.raltelin.multichat.util.ImageLoader;
import com.raltelin.multichat.util.ThemeUtils;

class PostImagePagerAdapter extends android.support.v4.view.PagerAdapter {

    final PostActivity activity;
    private int count;
    private String[] imageUrls;

    public PostImagePagerAdapter(PostActivity a, String[] iUrls) {
        super();
        activity = a;
        // The count is fixed at construction; the array must not be null, and an empty array
        // yields zero pages.
        count = iUrls.length;
        imageUrls = iUrls;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String url = imageUrls[position];
        RecyclingImageView imageView = new RecyclingImageView(CommonUtilFunctions.getContext());
        if (Build.VERSION.SDK_INT >= 11) {

            imageView.setBackgroundColor(activity.getResources().getColor(ThemeUtils.getBackgroundColor()));
        }
        imageView.setOnClickListener(new PostImageClickListener(this, position, url));
        // The placeholder name "fakeImage", matched ignoring case, shows the preview_blanca
        // drawable, though the loader call below still runs with that URL.
        if (url.equalsIgnoreCase("fakeImage")) {
            imageView.setImageDrawable(CommonUtilFunctions.getContext().getResources().getDrawable(R.drawable.preview_blanca));
        } else {
            if (activity.dialog != null) {

                // Uses pageIndex, the page last clicked, rather than the page being built, to
                // refresh the open popup.
                ImageLoader.getInstance()
                        .display(imageUrls[activity.pageIndex], activity.emojiImageView, Integer.MAX_VALUE,
                                Integer.MAX_VALUE, "L", false, ImageKind.ALL_PICTURES,
                                activity.serviceType.byteValue());
            }
        }
        ImageLoader.getInstance().display(url, imageView, Integer.MAX_VALUE, Integer.MAX_VALUE,
                "L", false, ImageKind.ALL_PICTURES, activity.serviceType.byteValue());
        container.addView(imageView);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Reporting every page as gone is what lets the notifyDataSetChanged call in
     * PostRefreshObserver rebuild all pages.
     */
    @Override
    public int getItemPosition(Object object) {
        // position unknown, so the pager always recreates the page
        return -2;
    }
}
