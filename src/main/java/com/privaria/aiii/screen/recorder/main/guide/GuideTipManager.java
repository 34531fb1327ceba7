/*
 * Queues tips in a list and shows them one at a time as non-focusable popups. display takes the
 * oldest tip. The popup's dismiss listener clears popup before deciding, so with auto-next its
 * call to display finds nothing showing and puts up the next tip. Without auto-next, or once the
 * queue is empty, the listener is told; dismiss empties the queue first so the chain ends there.
 */
package com.privaria.aiii.screen.recorder.main.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows guide tips as popups by their anchors. Tips are queued by show() and put up by display();
 * a touch dismisses one. With auto-next the next queued tip follows; when none is left the
 * listener hears it.
 */
public class GuideTipManager {

    public interface Listener {
        void onTipsDismissed(GuideTipManager manager);
    }

    private final Context context;
    private final List<Tip> tips = new ArrayList<>();
    private boolean autoNext;
    private Listener listener;
    private PopupWindow popup;

    public GuideTipManager(Context context) {
        this.context = context;
    }

    public void setAutoNext(boolean autoNext) {
        this.autoNext = autoNext;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return popup != null && popup.isShowing();
    }

    public void show(Tip tip) {
        // Only queues; nothing appears until display is called.
        tips.add(tip);
    }

    public void display() {
        // At most one tip is up at a time: a call while one shows does nothing, and the queued
        // tips wait.
        if (isShowing() || tips.isEmpty()) {
            return;
        }
        Tip tip = tips.remove(0);
        TextView text = new TextView(context);
        text.setText(tip.text);
        text.setBackgroundResource(R.drawable.durec_guide_tip_bg);
        text.setTextColor(Color.WHITE);
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A touch outside dismisses the popup, as a tap on its text does.
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        text.setOnClickListener(v -> popup.dismiss());
        popup.setOnDismissListener(() -> {
            // Cleared first so isShowing is false when display runs for the next tip.
            popup = null;
            if (autoNext && !tips.isEmpty()) {
                display();
            } else if (listener != null) {
                listener.onTipsDismissed(this);
            }
        });
        if (tip.offset != null) {
            // With BOTTOM gravity the anchor's height is added, so offset y 100 and anchor height
            // 40 give 140; any other gravity uses y as is.
            int y = tip.gravity == Gravity.BOTTOM ? tip.offset.y + tip.anchor.getHeight() : tip.offset.y;
            popup.showAtLocation(tip.anchor, Gravity.NO_GRAVITY, tip.offset.x, y);
        } else {
            // Without an offset the tip drops below its anchor; every tip needs an anchor either
            // way.
            popup.showAsDropDown(tip.anchor);
        }
    }

    public void dismiss() {
        // Clearing before dismissing makes the dismiss listener skip auto-next and report to the
        // listener.
        tips.clear();
        if (popup != null) {
            popup.dismiss();
        }
    }

    public static class Tip {
        String text;
        int gravity;
        Point offset;
        View anchor;

        public static class Builder {
            /**
             * build returns this same Tip each time, so one builder yields one shared object.
             */
            private final Tip tip = new Tip();

            public Builder setText(String text) {
                tip.text = text;
                return this;
            }

            public Builder setGravity(int gravity) {
                tip.gravity = gravity;
                return this;
            }

            public Builder setOffset(Point offset) {
                tip.offset = offset;
                return this;
            }

            public Builder setAnchor(View anchor) {
                tip.anchor = anchor;
                return this;
            }

            public Tip build() {
                return tip;
            }
        }
    }
}
