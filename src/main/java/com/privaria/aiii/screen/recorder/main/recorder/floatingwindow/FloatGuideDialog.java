package com.privaria.aiii.screen.recorder.main.recorder.floatingwindow;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;

/**
 * A hint floating over a system settings page: a picture of what to switch on and a text, near the
 * top of the screen. A tap closes it.
 */
public class FloatGuideDialog {
    private final Context context;
    private final View root;
    private int yOffset;
    private boolean showing;

    public FloatGuideDialog(Context context) {
        // The application context keeps the overlay from holding an activity.
        this.context = context.getApplicationContext();
        // Inflated once with no parent; show and dismiss add and remove this same view.
        root = LayoutInflater.from(this.context).inflate(R.layout.durec_float_guide, null);
        root.setOnClickListener(v -> dismiss());
    }

    /** The distance from the top, in dp. */
    public void setYOffset(int yOffset) {
        // Read at show, so a change while showing applies at the next show.
        this.yOffset = yOffset;
    }

    public void setContentView(View view) {
        FrameLayout content = root.findViewById(R.id.guide_content);
        content.removeAllViews();
        content.addView(view);
    }

    public void setText(String text) {
        ((TextView) root.findViewById(R.id.guide_text)).setText(text);
    }

    public void show() {
        if (!showing) {
            // showing becomes true only if the overlay was added; a failed add can be retried by
            // calling show again.
            showing = ScreenUtils.addOverlay(context, root, Gravity.TOP | Gravity.CENTER_HORIZONTAL, ScreenUtils.dpToPx(context, yOffset));
        }
    }

    public void dismiss() {
        if (showing) {
            ScreenUtils.removeOverlay(context, root);
            showing = false;
        }
    }
}
