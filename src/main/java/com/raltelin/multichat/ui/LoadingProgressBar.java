/*
 * ProgressBar subclass whose getHandler returns its public handler field rather than the view's
 * attached handler, so callers choose which Handler it reports.
 */
package com.raltelin.multichat.ui;

import android.os.Handler;
import android.widget.ProgressBar;

public class LoadingProgressBar extends ProgressBar
{
    public static int instanceCount = 0;

    public Handler handler;

    @Override
    public Handler getHandler()
    {
        return handler;
    }

    protected LoadingProgressBar()
    {
        super(null);
    }

    public static final LoadingProgressBar EMPTY = null;
}
