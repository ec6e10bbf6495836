/*
 * Grid adapter for a fixed set of twenty sticker bitmaps, loaded from assets once when the class
 * initialises. Each new cell is an ImageView of 100 dp, or 90 dp on screens 320 dp wide or less.
 * Recycled cells are reused with a fresh tag and bitmap.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.raltelin.multichat.util.CommonUtilFunctions;
import com.raltelin.multichat.util.MenuHelper;

import java.io.IOException;
import java.io.InputStream;

public class StickerAdapter extends BaseAdapter {

    /**
     * This static initialiser runs loadSticker for every asset, so
     * CommonUtilFunctions.getContext() must be ready before the class is first used. An asset that
     * fails to load leaves a null entry.
     */
    public static Bitmap stickers[] = new Bitmap[] {

        loadSticker("stickers/01.png"),
        loadSticker("stickers/02.png"),
        loadSticker("stickers/03.png"),
        loadSticker("stickers/04.png"),
        loadSticker("stickers/05.png"),
        loadSticker("stickers/06.png"),
        loadSticker("stickers/07.png"),
        loadSticker("stickers/08.png"),
        loadSticker("stickers/09.png"),
        loadSticker("stickers/10.png"),
        loadSticker("stickers/11.png"),
        loadSticker("stickers/12.png"),
        loadSticker("stickers/13.png"),
        loadSticker("stickers/14.png"),
        loadSticker("stickers/15.png"),
        loadSticker("stickers/16.png"),
        loadSticker("stickers/17.png"),
        loadSticker("stickers/18.png"),
        loadSticker("stickers/19.png"),
        loadSticker("stickers/20.png")
    };

    private float screenWidth = 0.0f;

    private static Bitmap loadSticker(String sticker) {
        AssetManager am = CommonUtilFunctions.getContext().getAssets();
        Bitmap bmp = null;
        // try-with-resources closes the stream whether or not decoding succeeds.
        try (InputStream in = am.open(sticker)) {
            bmp = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
        }
        // On IOException the bitmap stays null, and decodeStream also returns null for data it
        // cannot decode.
        return bmp;
    }

    public StickerAdapter() {
        WindowManager wm = (WindowManager) CommonUtilFunctions.getContext().getSystemService(Context.WINDOW_SERVICE);
        // The width is converted to dp, so the 320 threshold in getView does not depend on screen
        // density.
        this.screenWidth = MenuHelper.pxToDp(wm.getDefaultDisplay().getWidth());
    }

    public int getCount() {
        return StickerAdapter.stickers.length;
    }

    public Object getItem(int position) {

        return stickers[position];
    }

    public long getItemId(int position) {
        // The item id is the position itself.
        return position;
    }

    public View getView(int position, View cellView, ViewGroup parent) {
        ImageView sticker;


        if (cellView == null) {
            sticker = new ImageView(CommonUtilFunctions.getContext());

            int widthHeight = 100;
            // For example, a 320 dp wide screen gets 90 dp cells and a 360 dp screen gets 100 dp
            // cells.
            if (this.screenWidth <= 320) {
                widthHeight = 90;
            }

            int pixelW = (int) MenuHelper.dpToPx(widthHeight);
            int pixelH = (int) MenuHelper.dpToPx(widthHeight);

            sticker.setLayoutParams(new AbsListView.LayoutParams(pixelW, pixelH));
            sticker.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The padding is in raw pixels, not dp.
            sticker.setPadding(5, 5, 5, 5);
            // The tag holds the position of the sticker this cell shows.
            sticker.setTag(position);

        } else {
            sticker = (ImageView) cellView;
            // A recycled cell keeps its size and settings and gets only the new position.
            sticker.setTag(position);
        }

        // A null entry leaves the cell with no image.
        sticker.setImageBitmap(stickers[position]);

        return sticker;
    }
}
