/*
 * Runs once, after the scroll view's next global layout. It unregisters itself, asks the callback
 * for each child's width and height, and re-adds the children to the container at those sizes. It
 * also adds the widths of the first visibleCount children into scrollOffset. A posted
 * ScrollRunnable then scrolls the view right by that sum.
 */
package com.raltelin.multichat;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class ScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
  final MyHorizontalScrollView scrollView;
  /**
   * Sum of the widths of the children at index below visibleCount; ScrollRunnable reads it when it
   * runs.
   */
  int scrollOffset;
  ViewGroup container;
  View[] children;
  int visibleCount;
  ChildLayoutCallback callback;

  public ScrollLayoutListener(MyHorizontalScrollView myScrollView, ViewGroup containerGroup, View[] childViews, int visibleCount, ChildLayoutCallback callback)
  {
    this.scrollView = myScrollView;
    this.scrollOffset = 0;
    this.container = containerGroup;
    this.children = childViews;
    this.visibleCount = visibleCount;
    this.callback = callback;
  }

  public void onGlobalLayout()
  {
    MyHorizontalScrollView view = this.scrollView;
    // Removed first so the relayout caused by the addView calls below does not call this method
    // again.
    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

    callback.onLayoutStart();

    container.removeViewsInLayout(0, children.length);
    int width = view.getMeasuredWidth();
    int height = view.getMeasuredHeight();
    int[] dimensions = new int[2];
    scrollOffset = 0;

    for (int i = 0; i < children.length; i++)
    {
      callback.measureChild(i, width, height, dimensions);

      children[i].setVisibility(View.VISIBLE);

      // The first child gets MATCH_PARENT (-1) height; later children use the height the callback
      // wrote.
      if (i == 0)
        container.addView(children[i], dimensions[0], -1);
      else
       container.addView(children[i], dimensions[0], dimensions[1]);

      // Example: visibleCount 2 and widths 300, 200, 300 give scrollOffset 500.
      if (i < visibleCount)
        scrollOffset += dimensions[0];
    }

    // Posted so the scroll runs after this layout callback returns.
    new Handler().post(new ScrollRunnable(this, view));
  }

}
