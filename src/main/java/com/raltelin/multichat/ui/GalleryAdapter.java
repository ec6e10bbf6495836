/*
 * Supplies album rows for the gallery from AlbumCacheManager's pending album list, holding that
 * list by reference so later additions appear after notifyDataSetChanged. Each row shows the album
 * name and photo count as theme-coloured HTML and loads the cover image asynchronously. The album
 * id and count are cached in the row's AlbumViewHolder for AlbumItemClickListener.
 */
package com.raltelin.multichat.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raltelin.multichat.R;
import com.raltelin.multichat.session.Album;
import com.raltelin.multichat.util.ImageKind;

import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter
{
    Activity activity;
    private ArrayList albums;
    int thumbSize;
    LayoutInflater inflater;
    public GalleryAdapter self;

    public static String emptyText;

    static
    {
        emptyText = "";
    }

    public GalleryAdapter(Context c)
    {
        thumbSize = 100;

        activity = (Activity) c;
        // The list reference is read once here; getCount treats a null list as zero albums.
        albums = com.raltelin.multichat.util.AlbumCacheManager.getInstance().pendingAlbums;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        self = this;
    }

    public int getCount()
    {
        if (albums != null)
        {
            return albums.size();
        }
        return 0;
    }

    public Object getItem(int position)
    {
        return albums.get(position);
    }

    public long getItemId(int position)
    {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            AlbumViewHolder holder;
            View v = null;

            if (convertView == null)
            {
                com.raltelin.multichat.util.CommonUtilFunctions.logDebug("GalleryAdapter - getView ", "convertView = null");
                v = inflater.inflate(com.raltelin.multichat.util.ThemeUtils.getGalleryNodeLayout(), null);
                holder = new AlbumViewHolder();
                // The cast requires the album_img view in the themed layout to be a
                // RecyclingImageView.
                holder.image = (RecyclingImageView) v.findViewById(R.id.album_img);
                holder.name = (TextView) v.findViewById(R.id.album_name);

                v.setTag(holder);
            }
            else
            {
                v = convertView;
                holder = (AlbumViewHolder) v.getTag();
            }

            // An empty list leaves the row unbound.
            if (albums.size() > 0)
            {
                com.raltelin.multichat.util.CommonUtilFunctions.logDebug("GalleryAdapter - getView ", "position " + position);
                com.raltelin.multichat.util.CommonUtilFunctions.logDebug("GalleryAdapter - getView ", holder.name.getText().toString());

                java.lang.String albumId = ((Album) albums.get(position)).albumId;
                java.lang.String albumName = ((Album) albums.get(position)).name;
                java.lang.String albumCount = String.valueOf(((Album) albums.get(position)).photoCount);
                // Cover image id, handed to the loader below.
                java.lang.String albumPlurality = ((Album) albums.get(position)).cover;

                holder.albumId = albumId;
                holder.count = albumCount;

                // For an album named Summer with 12 photos this builds the text colour tag, then
                // Summer, then fontClose, then fontGrey, then " (12)", then fontClose; the name is
                // not escaped, so any HTML inside it is interpreted.
                holder.name.setText(Html.fromHtml(
                        new StringBuilder(String.valueOf(com.raltelin.multichat.util.ThemeUtils.getTextColorTag())).append(albumName)
                        .append(com.raltelin.multichat.util.ThemeUtils.fontClose).append(com.raltelin.multichat.util.ThemeUtils.fontGrey)
                        .append(" (").append(albumCount).append(")").append(com.raltelin.multichat.util.ThemeUtils.fontClose).toString()));

                // Requests a square 100 by 100 image of kind ALBUM with type code 6.
                com.raltelin.multichat.util.ImageLoader.getInstance().display(albumPlurality, holder.image,
                        thumbSize, thumbSize, "S", true, ImageKind.ALBUM, (byte)6);
            }

            return v;
        }
        catch (Exception exception)
        {
            // Any exception during inflation or binding is logged, and null is returned instead of
            // a row.
            com.raltelin.multichat.util.CommonUtilFunctions.logDebug("MessageAdepter-getview()", "Exception is ::" + exception);
        }

        return null;
    }
}
