/*
 * Toggles the like on the pager's current album picture. It sends the like setting to the session,
 * adds or deletes the picture id in the local likes table, adjusts the cached like count and
 * rebinds the visible fragment. The pager's liked flag picks the direction, so a liked picture
 * gets unliked. Any exception makes the pager refresh its fragments instead.
 */
package com.raltelin.multichat.ui;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import com.raltelin.multichat.MultichatApplication;
import com.raltelin.multichat.database.AlbumPictureLikesContract;
import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.Feed;
import com.raltelin.multichat.util.AlbumCacheManager;

class LikeToggleListener implements View.OnClickListener {
  final PhotoPager pager;

  LikeToggleListener(PhotoPager pager) {
    this.pager = pager;
  }

  private void toggleLike(boolean removeLike) {
    try {

      Feed contact = (Feed) AlbumCacheManager.getInstance().currentContacts.get(pager.pagePosition);
      String pictureId = contact.name;
      // Looks the entry up again by id. Its width field is the like count that bindPhoto displays.
      contact = AlbumCacheManager.getInstance().findContact(pictureId);

      MPService.getInstance().getSession().sendFeedSetting(pictureId, null, (byte) 6, removeLike, false);

      if (!removeLike) {
        ContentValues values = new ContentValues();
        values.put("pictureid", pictureId);

        Context appContext = MultichatApplication.getInstance().getAppContext();
        appContext.getContentResolver().insert(AlbumPictureLikesContract.contentUri, values);

        // For example, width 3 becomes 4, and after the rebind bindPhoto shows 4 likes.
        contact.width += 1;
      } else {

        Context appContext = MultichatApplication.getInstance().getAppContext();
        String column = "pictureid= ?";
        appContext.getContentResolver().delete(AlbumPictureLikesContract.contentUri, column,
                new String[] { pictureId });
        contact.width -= 1;
      }

      // The entry is written back before bindPhoto reads it again through findContact.
      AlbumCacheManager.getInstance().replaceContact(contact);
      ((PhotoFragment) pager.pagerAdapter.getFragment(pager.pagePosition)).bindPhoto();

    } catch (Exception e) {
      // Any exception, including a missing entry or page, falls through to refreshFragments().
      pager.pagerAdapter.refreshFragments();
    }
  }

  @Override
  public void onClick(View view) {
    toggleLike(pager.liked);
  }
}
