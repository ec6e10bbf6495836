/*
 * Opens the album screen when a gallery row is tapped. It passes the album id, the shown name and
 * the photo count, all taken from the row's view holder, and fades the row in as feedback.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class AlbumItemClickListener implements AdapterView.OnItemClickListener
{
    final GalleryActivity activity;

    AlbumItemClickListener(GalleryActivity activity)
    {
        this.activity = activity;
    }

    public void onItemClick(AdapterView adapter, View v, int position, long id)
    {
        AlbumViewHolder viewHolder = (AlbumViewHolder) v.getTag();

        if (viewHolder != null)
        {
            java.lang.String albumName = viewHolder.name.getText().toString();

            Intent intent = new Intent(GalleryActivity.instance, AlbumActivity.class);
            intent.putExtra("ALBUM_ID", viewHolder.albumId);
            intent.putExtra("ALBUM_NAME", albumName);
            // The holder keeps the count as text, which GalleryAdapter fills from String.valueOf
            // of the photo count, so it is parsed back to an int here.
            intent.putExtra("ALBUM_COUNT", Integer.parseInt(viewHolder.count));

            com.raltelin.multichat.util.CommonUtilFunctions.fadeIn(v, 0.4F, 1.0F);
            GalleryActivity.instance.startActivity(intent);
        }
    }
}
