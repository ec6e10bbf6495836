/*
 * Hooks a layout pass calls: once at start, then once per child to fill outDimensions.
 */
package com.raltelin.multichat;

public interface ChildLayoutCallback
{
  void onLayoutStart();
  void measureChild(int index, int width, int height, int[] outDimensions);
}
