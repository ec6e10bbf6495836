/*
 * A TextView that makes ClickableSpans in its text respond to touch. onTouchEvent maps the touch
 * point to a character offset, runs the span's onClick on release and selects the span's text on
 * press. It consumes the event only when a link is under the finger.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTextView extends TextView {
    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
 
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        CharSequence text = getText();
        // Every path that reaches the final return sets this to false; a hit on a link returns
        // true directly instead.
        boolean stackWidget = true;

        try {
	        if (text instanceof Spanned) {
	            Spanned buffer = (Spanned) text;
	 
	            int action = event.getAction();
	 
	            // Only press and release are examined; moves and cancels fall through unconsumed.
	            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
	                int x = (int) event.getX();
	                int y = (int) event.getY();
	 
	                // Converts view coordinates into layout coordinates. For example, a touch at
	                // y=40 with top padding 10 and scrollY 100 lands at layout y=130.
	                x -= getTotalPaddingLeft();
	                y -= getTotalPaddingTop();
	 
	                x += getScrollX();
	                y += getScrollY();
	 
	                Layout layout = getLayout();
	                int line = layout.getLineForVertical(y);
	                int off = layout.getOffsetForHorizontal(line, x);
	                // A zero-width range at off returns the spans covering that character; when
	                // several overlap, only the first is used.
	                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

	                if (link.length != 0) {
	                    if (action == MotionEvent.ACTION_UP) {
	                        link[0].onClick(this);
	                    } else if (action == MotionEvent.ACTION_DOWN && buffer instanceof Spannable) {
	                        // Highlights the link while it is pressed. This needs a Spannable,
	                        // because Selection stores its markers as spans on the text.
	                        Selection.setSelection((Spannable) buffer,
	                                buffer.getSpanStart(link[0]),
	                                buffer.getSpanEnd(link[0]));
	                    }

	                    return true;
	                }
	            }
	        }
	        // Reached only when no link was hit, so the touch is not consumed. An exception thrown
	        // before this line also leaves the touch unconsumed.
	        stackWidget = false;
        } catch (Exception ex) {
            Log.w("LinkTextView", "Touch handling failed", ex);
            stackWidget = false;
        }
 
        return stackWidget;
    }
}
