/*
 * Blocks touches to the children of a disabled row, and leaves enabled rows to normal dispatch.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.multicast.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children get no touches while it is disabled.
 */
public class InterceptClickEventLinearLayout extends LinearLayout {

    public InterceptClickEventLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true claims the gesture for this layout, so no child sees it while the layout
        // is disabled.
        return !isEnabled() || super.onInterceptTouchEvent(ev);
    }
}
