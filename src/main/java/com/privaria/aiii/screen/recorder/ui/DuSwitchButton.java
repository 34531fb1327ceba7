package com.privaria.aiii.screen.recorder.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The app's switch. setChecked only sets the state; a click flips it and tells the listener.
 */
public class DuSwitchButton extends Switch {

    /** Told of each change made by a click. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(DuSwitchButton switchButton, boolean isChecked);
    }

    private OnCheckedChangeListener listener;

    public DuSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is separate from Switch's own listener. It hears clicks only, never setChecked.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // super.performClick toggles the state first, so isChecked() below already reports the new
        // value.
        boolean handled = super.performClick();
        if (listener != null) {
            listener.onCheckedChanged(this, isChecked());
        }
        return handled;
    }

    public boolean getCheckStatus() {
        return isChecked();
    }
}
