/*
 * Text view for chat lines that makes clickable spans respond to touch. It maps the touch point to
 * a character offset and then fires or highlights the span found there. On custom themes, its
 * background alpha is set to the theme's limit value.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.raltelin.multichat.util.ThemeUtils;

public class ChatTextView extends TextView {

	public ChatTextView(Context context) {
		super(context);
		if(ThemeUtils.isCustomTheme()) {
			this.getBackground().setAlpha(ThemeUtils.limit);
		}
	}
	
	public ChatTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(ThemeUtils.isCustomTheme()) {
			this.getBackground().setAlpha(ThemeUtils.limit);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
	    CharSequence text = getText();
	    // stays true if an exception interrupts the span lookup
	    boolean ret = true;
	    try {
	    if (text instanceof Spanned)
	    {
	        Spannable buffer = (Spannable) text;
	
	        int action = event.getAction();
	
	        if (action == MotionEvent.ACTION_UP ||
	            action == MotionEvent.ACTION_DOWN)
	        {
	            int x = (int) event.getX();       
	            int y = (int) event.getY();
	
	            // Converts view coordinates to layout coordinates by removing padding and adding
	            // the scroll offset, so the offset lookup matches the text as drawn.
	            x -= getTotalPaddingLeft();
	            y -= getTotalPaddingTop();
	
	            x += getScrollX();
	            y += getScrollY();
	
	            Layout layout = getLayout();
	            int line = layout.getLineForVertical(y);
	            int off = layout.getOffsetForHorizontal(line, x);
	
	            // A zero-length range at off returns the spans that cover that character.
	            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
	
	            if (link.length != 0)
	            {
	                // Up fires the first span's click; down only selects that span's text.
	                if (action == MotionEvent.ACTION_UP)
	                {
	                    link[0].onClick(this);
	                }
	                else if (action == MotionEvent.ACTION_DOWN)
	                {
	                    Selection.setSelection(buffer,
	                        buffer.getSpanStart(link[0]),
	                        buffer.getSpanEnd(link[0]));
	                }
	                // Returns true for both up and down on a link, so the view keeps receiving the
	                // gesture.
	                return true;
	            }
	        }
	    }
	    // Non-spanned text, other actions and touches away from any link return false, leaving the
	    // event unhandled.
	    ret = false;
	    } catch (Exception e) {}
	    
	    return ret;
	}
	
	
}
