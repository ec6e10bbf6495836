/*
 * Posts the text in the pager's comment box as a comment on the current album picture, then clears
 * and hides the box and asks the session for the picture's comments again. The picture id comes
 * from the cached list entry at the pager's current page.
 */
package com.raltelin.multichat.ui;

import android.view.View;

import com.raltelin.multichat.service.MPService;
import com.raltelin.multichat.session.Feed;
import com.raltelin.multichat.util.AlbumCacheManager;

class CommentSendListener2 implements View.OnClickListener {
  final PhotoPager pager;

  CommentSendListener2(PhotoPager pager) {
    this.pager = pager;
  }

  private void sendComment(String message) {
    // Null or empty text does nothing. Text made only of spaces is still sent.
    if (message == null || message.equalsIgnoreCase("")) {
      return;
    } else {
      pager.showImageLoading();

      // The picture comes from currentContacts at pagePosition, not from the fragment, so the position
      // must be current.
      Feed contact = (Feed) AlbumCacheManager.getInstance().currentContacts.get(pager.pagePosition);

      String pictureId = contact.name;
      MPService.getInstance().getSession().sendFeedUpdate(pictureId, message, (byte) 6);

      pager.postInput.setText("");
      pager.postLayout.setVisibility(View.GONE);

      MPService.getInstance().getSession().sendChatRequest(6, pictureId,
              AlbumCacheManager.largePageSize);
    }
  }

  @Override
  public void onClick(View view) {
    sendComment(pager.postInput.getText().toString());
  }
}
