package com.privaria.aiii.screen.recorder.main.recorder.floatingwindow;

import android.content.Context;
import android.view.View;

/** Minimal form that the settings list (issue 4) needs; issue 5 completes it. */
public class FloatGuideDialog {

    public FloatGuideDialog(Context context) {
    }

    public void setYOffset(int yOffset) {
    }

    public void setContentView(View view) {
    }

    public void setText(String text) {
    }

    public void show() {
    }

    public void dismiss() {
    }
}
