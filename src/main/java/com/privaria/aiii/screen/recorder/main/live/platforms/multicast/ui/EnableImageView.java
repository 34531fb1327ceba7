package com.privaria.aiii.screen.recorder.main.live.platforms.multicast.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A platform icon that looks on (full colour) or off (faded).
 */
public class EnableImageView extends ImageView {
    public EnableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnabledState(boolean enabled) {
        // Only the look changes; the view's enabled state and clicks are untouched.
        setAlpha(enabled ? 1f : 0.3f);
    }
}
