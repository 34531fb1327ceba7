/*
 * Runs a panel as its own overlay window through WindowManager, leaving its content, size and
 * placement to subclass hooks. The constructor builds one LayoutParams and calls bindModel,
 * applyPanelSize, initDimensions and createView in that order. show then reads the orientation,
 * lets the subclass refresh and place itself, adds the window and starts listening for
 * configuration changes. Later moves, from a tap, an orientation change or a subclass, go through
 * restorePosition, which recomputes the position and pushes params to the window manager; hide
 * undoes show.
 */
package com.privaria.aiii.screen.recorder.main.live.common.ui.panel;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.privaria.aiii.screen.recorder.main.live.common.data.model.LiveInfo;

/**
 * A live panel floating over other apps. A tap on it expands or collapses it; it follows the
 * screen's orientation; subclasses place it and fill it. An offset set before updateWindow slides
 * the panel in from there.
 */
public abstract class BaseLivePanel implements View.OnClickListener {
    protected Context context;
    protected int expandedWindowX;
    protected int portraitExpandedWindowX;
    protected int windowYOffset;
    protected int windowTop;
    protected int arrowOffset;
    protected boolean isLandscape;
    protected boolean isExpanded;

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final ViewGroup view;
    private int offsetX;
    private boolean shown;

    /**
     * Only a real flip between portrait and landscape triggers work; configuration changes that
     * keep the orientation are ignored because isLandscape already matches.
     */
    private final ComponentCallbacks orientationCallbacks = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration configuration) {
            boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
            if (landscape != isLandscape) {
                isLandscape = landscape;
                // The hook takes portrait, the opposite of landscape, and then the panel is placed
                // again for the new screen shape.
                onOrientationChanged(!landscape);
                restorePosition();
            }
        }

        @Override
        public void onLowMemory() {
        }
    };

    public BaseLivePanel(Context context, LiveInfo model) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Not focusable, so keys and focus stay with the app underneath, and the no-limits flag
        // lets the window reach past the screen edges. Android O and later need the application
        // overlay type in place of the phone type.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT);
        // Top-start gravity makes params.x and params.y distances from the top-left corner.
        params.gravity = Gravity.TOP | Gravity.START;
        // These hooks run inside the superclass constructor, before a subclass's own field
        // initializers, so they must not rely on subclass fields set in declarations. createView
        // comes last so it can use what the earlier steps set.
        bindModel(model);
        applyPanelSize();
        initDimensions();
        view = createView();
    }

    protected boolean isCollapsible() {
        return true;
    }

    protected void bindModel(LiveInfo model) {
    }

    protected void applyPanelSize() {
    }

    protected abstract void initDimensions();

    protected abstract void updatePosition();

    protected abstract ViewGroup createView();

    protected abstract void refreshViews();

    protected abstract void onExpandChanged(boolean expanded);

    protected abstract void onOrientationChanged(boolean portrait);

    protected abstract void onPanelStateChanged(boolean shown);

    public abstract void setCommentCount(int count);

    protected String getPanelName() {
        return getClass().getSimpleName();
    }

    /** Puts the panel back where its state places it. */
    protected void restorePosition() {
        updatePosition();
        updateWindow();
    }

    /** Shows the panel; nothing happens while the app may not draw over other apps. */
    public void show() {
        // Returns early when already shown, so a second call does not add the view twice. From
        // Android M on, without the overlay permission the call does nothing and isShowing stays
        // false.
        if (shown || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))) {
            return;
        }
        // Read before updatePosition so placement uses the current orientation rather than a stale
        // one.
        isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        refreshViews();
        updatePosition();
        windowManager.addView(view, params);
        // Registered only after addView and removed in hide, so the callback is tied to a window
        // that is on screen.
        context.registerComponentCallbacks(orientationCallbacks);
        shown = true;
        onPanelStateChanged(true);
    }

    public void hide() {
        if (shown) {
            context.unregisterComponentCallbacks(orientationCallbacks);
            windowManager.removeView(view);
            shown = false;
            onPanelStateChanged(false);
        }
    }

    public boolean isShowing() {
        return shown;
    }

    @Override
    public void onClick(View v) {
        // Only taps on the root view toggle the panel; a subclass can turn this off through
        // isCollapsible.
        if (v == view && isCollapsible()) {
            isExpanded = !isExpanded;
            onExpandChanged(isExpanded);
            restorePosition();
        }
    }

    protected void setPanelWidth(int width) {
        params.width = width;
    }

    protected void setPanelHeight(int height) {
        params.height = height;
    }

    private void measure() {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    }

    protected int getPanelWidth() {
        // A width of zero or less, such as WRAP_CONTENT or MATCH_PARENT, falls through to
        // measuring the content with no size limit; a fixed width like 300 is returned as is.
        if (params.width > 0) {
            return params.width;
        }
        measure();
        return view.getMeasuredWidth();
    }

    protected int getPanelHeight() {
        if (params.height > 0) {
            return params.height;
        }
        measure();
        return view.getMeasuredHeight();
    }

    /** The width the panel's window takes on the screen. */
    protected int getWindowWidth() {
        return getPanelWidth();
    }

    protected void setWindowX(int x) {
        params.x = x;
    }

    protected void setWindowY(int y) {
        params.y = y;
    }

    protected void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    protected void updateWindow() {
        // Before show the window is not attached, so nothing is pushed. An offset set now waits
        // for the first updateWindow after show, since show itself does not call this.
        if (!shown) {
            return;
        }
        windowManager.updateViewLayout(view, params);
        // Example: setOffsetX(200) then updateWindow draws the view 200 pixels to the right of its
        // window spot and animates it back to 0. offsetX is then reset, so later updates do not
        // repeat the slide.
        if (offsetX != 0) {
            view.setTranslationX(offsetX);
            view.animate().translationX(0);
            offsetX = 0;
        }
    }
}
