package com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize.model;

/**
 * A watermark's text, look and place. The ratios are of the display: the box's width over the
 * short side, its height over the long side, and its place (0..1) within the room that is left.
 */
public class WatermarkParams {
    public String text;
    public float textSize;
    public int textColor;
    public float widthRatio;
    public float heightRatio;
    /**
     * 0 puts the box at the left, 1 at the right edge.
     */
    public float xRatio;
    public float yRatio;
}
