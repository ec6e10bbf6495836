/*
 * Callback a list invokes when it wants its next page loaded.
 */
package com.raltelin.multichat.ui;

public abstract interface LoadMoreCallback
{
    public abstract void onLoadMore();
}
