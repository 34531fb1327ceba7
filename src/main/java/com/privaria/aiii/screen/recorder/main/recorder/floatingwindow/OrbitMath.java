package com.privaria.aiii.screen.recorder.main.recorder.floatingwindow;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;

import com.dravelor.fort.nite.videogame.videorecorder.R;

/**
 * Geometry of the floating button's sub-menu: an arc that opens to the left of a button at the
 * right screen edge.
 */
public class OrbitMath {

    /** Degrees of arc given to each gap between two sub-buttons. */
    private static final int DEGREES_PER_BUTTON = 45;

    /**
     * Returns {startAngle, endAngle} in degrees (clockwise from the x axis), centred on 180, the
     * left side.
     */
    public static int[] getArcAngles(int count) {
        // 2 buttons sweep 90, giving {135, 225}; 5 reach the 180 cap, giving {90, 270}; 0 counts
        // as 1, giving {158, 202}.
        int sweep = Math.min(180, DEGREES_PER_BUTTON * Math.max(1, count));
        return new int[]{180 - sweep / 2, 180 + sweep / 2};
    }

    /**
     * Returns the arc radius in pixels: wider for more buttons, so neighbours don't overlap.
     */
    public static int getArcRadius(Resources resources, int count) {
        int buttonSize = resources.getDimensionPixelSize(R.dimen.durec_sub_action_button_size);
        // A 48 px button with 3 sub-buttons gives 48 + 72 = 120 px; 0 counts as 1.
        return buttonSize + buttonSize * Math.max(1, count) / 2;
    }

    /** The view's top-left corner on the screen. */
    public static Point getLocationOf(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
    }
}
