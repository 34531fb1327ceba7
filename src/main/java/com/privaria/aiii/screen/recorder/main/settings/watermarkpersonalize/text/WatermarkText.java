/*
 * Keeps a watermark's text, size and colour in the shared params object and mirrors size and
 * colour into one TextPaint, so measuring and drawing always use the same values. The constructor
 * copies the params' size and colour into the paint first. getWidth and getHeight then give the
 * pixel box that draw fills from the canvas origin.
 */
package com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;

import com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize.model.WatermarkParams;

/**
 * Measures and draws a watermark's text; what is set is kept in its params.
 */
public class WatermarkText {
    private final Context context;
    private final WatermarkParams params;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public WatermarkText(Context context, WatermarkParams params) {
        this.context = context;
        this.params = params;
        setTextSize(params.textSize);
        setTextColor(params.textColor);
    }

    public void setText(String text) {
        params.text = text;
    }

    public void setTextSize(float sp) {
        params.textSize = sp;
        // Params keep the size in sp, but the paint needs pixels; applyDimension scales by the
        // display's scaled density, so 12 sp at a scale of 2.0 becomes 24 px.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
    }

    public void setTextColor(int color) {
        params.textColor = color;
        paint.setColor(color);
    }

    public int getWidth() {
        // Null text measures as zero width, and ceil rounds a fractional width up, so 10.2 px
        // becomes 11.
        return (int) Math.ceil(paint.measureText(params.text == null ? "" : params.text));
    }

    public int getHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    public void draw(Canvas canvas) {
        if (params.text != null) {
            // The baseline sits at minus the ascent (ascent is negative), so the glyph tops land
            // at y 0 and the text fills the box getHeight reports.
            canvas.drawText(params.text, 0, -paint.getFontMetrics().ascent, paint);
        }
    }
}
