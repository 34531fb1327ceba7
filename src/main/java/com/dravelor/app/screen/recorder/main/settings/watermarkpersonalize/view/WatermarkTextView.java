/*
 * Draws watermark text and sizes itself to that text. The size is the text's width and height plus
 * padding on every side, multiplied by a scale that WatermarkSettings decides. The text and colour
 * setters pass the value to the shared WatermarkText. A size change triggers a new layout, while a
 * colour change only redraws. Each measure pass recomputes the scale, writes the unscaled size
 * into params as fractions of the display, and repositions the view unless the watermark is full
 * size or square. onDraw applies the same scale to the canvas so the drawing matches the measured
 * box.
 */
package com.dravelor.app.screen.recorder.main.settings.watermarkpersonalize.view;

import android.content.Context;
import android.graphics.Canvas;

import com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize.WatermarkSettings;
import com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize.model.WatermarkParams;
import com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize.text.WatermarkText;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;

import java.util.Objects;

public class WatermarkTextView extends WatermarkBaseView<WatermarkParams> {
    private final WatermarkText text;
    /**
     * Stays 1.0 until the first measure pass, because updateScale is only called from onMeasure;
     * onDraw reads whatever the last measure left here.
     */
    float scale = 1.0f;

    public WatermarkTextView(Context context, WatermarkParams params, WatermarkListener listener) {
        super(context, params, listener);
        text = new WatermarkText(context, params);
    }

    public void setText(String text) {
        Objects.requireNonNull(text);
        this.text.setText(text);
        // Text content can change the text's bounds, so a new measure is needed before drawing.
        requestLayout();
    }

    public void setTextSize(float sp) {
        text.setTextSize(sp);
        requestLayout();
    }

    public void setTextColor(int color) {
        text.setTextColor(color);
        // Colour leaves the size unchanged, so a redraw is enough.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        updateScale();
        int width = text.getWidth() + padding * 2;
        int height = text.getHeight() + padding * 2;
        int displayWidth = ScreenUtils.getDisplayWidth(getContext());
        int displayHeight = ScreenUtils.getDisplayHeight(getContext());
        int max = Math.max(displayHeight, displayWidth);
        int min = Math.min(displayHeight, displayWidth);
        // The unscaled box is stored against the display's short side for width and its long side
        // for height, so the ratio does not depend on orientation; e.g. a 216px wide box on a
        // 1080x1920 display gives widthRatio 0.2.
        params.widthRatio = width * 1.0f / min;
        params.heightRatio = height * 1.0f / max;
        // The padded size is rounded after scaling; e.g. 216 x 0.5 gives an exact 108px width.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(width * scale), MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.round(height * scale), MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        if (!WatermarkSettings.isFullSize() && !WatermarkSettings.isSquare()) {
            adjustPosition();
        }

    }

    private void updateScale() {
        // In full size the text is measured and drawn at its own pixel size.
        if (WatermarkSettings.isFullSize()) {
            scale = 1.0f;
        } else {
            int displayWidth = ScreenUtils.getDisplayWidth(getContext());
            // Landscape (and not square) scales by the container's width against the display
            // width; every other case uses the container's height. E.g. a container 540px high on
            // a 1080px wide display gives 0.5.
            if (WatermarkSettings.isLandscape() && !WatermarkSettings.isSquare()) {
                scale = 1.0f * container.getMeasuredWidth() / displayWidth;
            } else {
                scale = 1.0f * container.getMeasuredHeight() / displayWidth;
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The canvas is already scaled, so the padding is given unscaled.
        canvas.scale(scale, scale);
        canvas.translate(padding, padding);
        text.draw(canvas);
        canvas.restore();

    }
}
