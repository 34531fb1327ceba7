/*
 * Loads two typefaces from app assets on first request and keeps them in static fields for reuse;
 * style 1 returns the light face and every other value, including 2, returns the regular one.
 */
package com.privaria.aiii.screen.recorder.ui.font;

import android.content.Context;
import android.graphics.Typeface;

public class FontCache {
    private static Typeface regularTypeface;
    private static Typeface lightTypeface;

    public static Typeface getTypeface(Context context, int style) {
        switch (style) {
            case 1:
                // Each field is filled only on first use, so later calls ignore the context they
                // pass.
                if (lightTypeface == null) {
                    lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
                }
                return lightTypeface;
            case 2:
            default:
                if (regularTypeface == null) {
                    regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
                }
                return regularTypeface;
        }
    }

}
