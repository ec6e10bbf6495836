/*
 * Runnable that scrolls the given horizontal view by the owner's scrollOffset.
 */
package com.raltelin.multichat;

import android.widget.HorizontalScrollView;

class ScrollRunnable implements Runnable
{
  final ScrollLayoutListener owner;

  ScrollRunnable(ScrollLayoutListener owner, HorizontalScrollView scrollView)
  {
    this.owner = owner;
    this.view = scrollView;
  }

  private final HorizontalScrollView view;

  @Override
  public void run()
  {
    // The offset is read when this runs, not when the runnable is built.
    this.view.scrollBy(owner.scrollOffset, 0);
  }
}
