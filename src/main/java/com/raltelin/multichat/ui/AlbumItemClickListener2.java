/*
 * Opens the photo pager at the tapped album position, passing the index and the activity's album
 * name as extras.
 */
package com.raltelin.multichat.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Album item click navigates to the pager
 */
class AlbumItemClickListener2 implements AdapterView.OnItemClickListener {
  final AlbumActivity activity;

  AlbumItemClickListener2(AlbumActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onItemClick(AdapterView adapterView, View view, int position, long id) {
    // The intent and the launch use the static AlbumActivity.instance, not the held activity, so
    // that instance must already be set.
    Intent intent = new Intent(AlbumActivity.instance, PhotoPager.class);
    intent.putExtra("CURRENT_INDEX", position);
    intent.putExtra("ALBUM_NAME", activity.albumName);
    AlbumActivity.instance.startActivity(intent);
  }
}
