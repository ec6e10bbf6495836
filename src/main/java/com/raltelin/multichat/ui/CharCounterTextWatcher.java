/*
 * Watches the post text field. Each edit turns off pager swiping, closes the slide menu if it is
 * open and redraws the character counter, and after each change the container re-evaluates the
 * publish button. The counter is updated only in post mode.
 */
package com.raltelin.multichat.ui;

import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;

import com.raltelin.multichat.util.ThemeUtils;

class CharCounterTextWatcher implements TextWatcher {

    final SwipeFragmentsContainer container;

    CharCounterTextWatcher(SwipeFragmentsContainer swipeFragmentsContainer) {
        this.container = swipeFragmentsContainer;
    }

    public void afterTextChanged(Editable editable) {
        container.updatePublishButton();
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        // Set false on every text change. KeyboardLayoutListener checks this flag before it
        // expands the post layout.
        container.pagerEnabled = false;

        if (container.isMenuOpen()) {
            // Clicking the slide button is how the open menu gets closed.
            container.slideButton.performClick();
        }

        //Update word counter
        if (SwipeFragmentsContainer.postMode) {
            if (container.limitWordCount) {
                // The limit is compared with the character length. With an attachment it is
                // maxPostLength, without one it is 140; for example, 150 characters with no
                // attachment render 150 in red followed by /140.
                int maxWordCount = container.hasAttachment ? container.maxPostLength : 140;

                if (charsequence.length() > maxWordCount) {
                    container.wordCountView.setText(Html.fromHtml(FontTags.FONT_RED + String.valueOf(charsequence.length()) + FontTags.FONT_END + ThemeUtils.getTextColorTag() + "/" + String.valueOf(maxWordCount) + FontTags.FONT_END));
                } else {
                    container.wordCountView.setText(Html.fromHtml(ThemeUtils.getTextColorTag() + String.valueOf(charsequence.length()) + "/" + String.valueOf(maxWordCount) + FontTags.FONT_END));
                }
            } else {
                // Unlimited mode shows a bare count, and only while canPublish is true.
                if (container.canPublish) {
                    container.wordCountView.setText(String.valueOf(charsequence.length()));
                }
            }
        }
    }
}
