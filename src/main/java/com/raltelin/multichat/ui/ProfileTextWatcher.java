/*
 * Watches the profile post input. While composing for service 5, it updates the character counter.
 * After every edit, it enables the publish button and the send IME action only when the trimmed
 * text is non-empty.
 */
package com.raltelin.multichat.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;

import com.raltelin.multichat.R;

class ProfileTextWatcher implements TextWatcher {

    final ProfileActivity profileActivity;

    ProfileTextWatcher(ProfileActivity profileActivity) {
        this.profileActivity = profileActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (profileActivity.composing && profileActivity.serviceId == 5) {
            int lenght = s.length();
            // With an image attached, the limit is maxCharacters, which StickerPostListener sets
            // to 140 minus the URL length. Without an image the counter is capped at 140, so
            // typing 150 characters shows "140/140".
            if (profileActivity.imageAttached) {
                profileActivity.wordCountText.setText(lenght + "/"
                        + profileActivity.maxCharacters);
            } else {
                if (lenght >= 140) {
                    profileActivity.wordCountText.setText("140/140");
                } else {
                    profileActivity.wordCountText.setText(lenght + "/" + 140);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String post = s.toString().trim();

        // Input made only of spaces counts as empty because of trim, so "   " greys out and
        // disables the publish button.
        if (post == null || post.equals("")) {
            profileActivity.publishButton.setTextColor(profileActivity.getResources().getColor(R.color.dark_grey));
            profileActivity.publishButton.setEnabled(false);
            profileActivity.postInput.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        } else {
            profileActivity.publishButton.setEnabled(true);
            profileActivity.publishButton.setTextColor(profileActivity.getResources().getColor(R.color.solid_black));
            profileActivity.postInput.setImeOptions(EditorInfo.IME_ACTION_SEND);
        }
    }
}
