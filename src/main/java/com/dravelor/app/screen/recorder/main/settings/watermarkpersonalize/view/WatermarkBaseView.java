package com.dravelor.app.screen.recorder.main.settings.watermarkpersonalize.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize.model.WatermarkParams;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;

/**
 * A watermark in its preview box (the parent view). It is dragged with a finger and kept inside the
 * box; its place is kept in the params as ratios of the room left in the box.
 */
public abstract class WatermarkBaseView<T extends WatermarkParams> extends View {
    protected final T params;
    protected final int padding;
    protected View container;
    private final WatermarkListener listener;
    private float downX;
    private float downY;

    public WatermarkBaseView(Context context, T params, WatermarkListener listener) {
        super(context);
        this.params = params;
        this.listener = listener;
        // 4dp converted to pixels for the current density.
        padding = ScreenUtils.dpToPx(context, 4);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // container is null until the view is attached; adjustPosition and touch handling need it.
        container = (View) getParent();
    }

    /** Places the view at its params' ratios of the room left in the box. */
    protected void adjustPosition() {
        // A ratio times the room left gives the offset. For example, a box 1080 wide, a view 200
        // wide and a ratio of 0.5 give 440. max(0) keeps a view wider than the box at the left
        // edge.
        setTranslationX(Math.max(0, params.xRatio * (container.getMeasuredWidth() - getMeasuredWidth())));
        setTranslationY(Math.max(0, params.yRatio * (container.getMeasuredHeight() - getMeasuredHeight())));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stores the finger's offset from the view's origin, so dragging keeps the point
                // that was grabbed.
                downX = event.getRawX() - getTranslationX();
                downY = event.getRawY() - getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                params.xRatio = ratio(event.getRawX() - downX, container.getWidth() - getWidth());
                params.yRatio = ratio(event.getRawY() - downY, container.getHeight() - getHeight());
                adjustPosition();
                return true;
            // The listener hears only about ACTION_UP; a cancelled drag keeps the new ratios
            // without telling it.
            case MotionEvent.ACTION_UP:
                listener.onWatermarkMoved(this);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private static float ratio(float offset, int room) {
        // Clamped to [0, 1]. No room gives 0, which also avoids dividing by zero.
        return room <= 0 ? 0 : Math.max(0, Math.min(1, offset / room));
    }
}
