/*
 * Row layout that can act as a checkable item. performClick toggles the checked flag when the row
 * is checkable. onCreateDrawableState copies that flag to a paired radio button and adds
 * state_checked to the drawable state. setChecked and setCheckable refresh the drawable state so
 * their changes show.
 */
package com.raltelin.multichat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class CheckableLinearLayout extends LinearLayout implements Checkable {
    /**
     * Merged into the drawable state while the row is checked.
     */
    private final static int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };
    private boolean checked = false;
    private boolean checkable = false;
    private RadioButton radioButton = null;

    public CheckableLinearLayout(Context context) {
        super(context, null);
    }

    public CheckableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheckable(boolean checkable){
        this.checkable = checkable;
        this.refreshDrawableState();
    }

    public RadioButton getRadioButton() {
        return radioButton;
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot for state_checked before merging it.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked() && checkable) {
            radioButton.setChecked(isChecked());
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        // Runs for both checked and unchecked rows, so the radio button is also cleared.
        // setRadioButton must be called before the row is made checkable.
        if(checkable) {
            radioButton.setChecked(isChecked());
        }
        return drawableState;
    }

    @Override
    public boolean performClick() {
        if(checkable) {
            // toggle flips only the flag; the base performClick then calls any click listener.
            this.toggle();
        }
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Refreshes the drawable state so the new value appears at once.
        this.checked = checked;
        this.refreshDrawableState();
    }

    public void setRadioButton(RadioButton radioButton) {
        this.radioButton = radioButton;
    }

    @Override
    public void toggle() {
        this.checked = !this.checked;
    }
}
