/*
 * Wraps an activity's title bar view and offers chained setters for the title text, an optional
 * action icon and the back-button handler. The back click is bound once in the constructor and
 * calls whatever listener is current, so later setBackListener calls take effect without
 * rebinding.
 */
package com.privaria.aiii.screen.recorder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;

public final class TitleBar {

    private View root;
    private TextView titleView;
    private ImageView iconView;
    /**
     * A no-op default means the back click never calls a null listener, and setBackListener(null)
     * restores it.
     */
    private static final OnBackListener emptyBackListener = () -> {
    };
    private OnBackListener backListener = emptyBackListener;

    private TitleBar(View root) {
        this.root = root;
        titleView = root.findViewById(R.id.durec_title);
        iconView = root.findViewById(R.id.durec_icon);
        root.findViewById(R.id.durec_back).setOnClickListener(view -> backListener.onBackPressed());
    }

    public static TitleBar forActivity(Activity activity) {
        // The activity's layout must contain durec_title_bar with durec_title, durec_icon and
        // durec_back inside it, or the constructor fails on a null view.
        return new TitleBar(activity.findViewById(R.id.durec_title_bar));
    }

    public TitleBar setTitle(int resId) {
        titleView.setText(resId);
        return this;
    }

    public TitleBar setBackListener(OnBackListener listener) {
        if (listener == null) {
            this.backListener = emptyBackListener;
        } else {
            this.backListener = listener;
        }
        return this;
    }

    public TitleBar setIcon(int resId, View.OnClickListener listener) {
        iconView.setImageResource(resId);
        iconView.setOnClickListener(listener);
        // One call both sets the image and makes the icon visible.
        iconView.setVisibility(View.VISIBLE);
        return this;
    }

    public interface OnBackListener {
        void onBackPressed();
    }
}
