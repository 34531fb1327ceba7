package com.privaria.aiii.screen.recorder.main.settings.feedback;

import android.content.Context;

/** Minimal form that the settings list (issue 4) needs; issue 5 completes it. */
public class FeedbackDialog {

    public FeedbackDialog(Context context) {
    }

    public void setSource(String source) {
    }

    public void show() {
    }
}
