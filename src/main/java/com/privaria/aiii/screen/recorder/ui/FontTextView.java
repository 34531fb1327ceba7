/*
 * A text view that takes its typeface from FontCache when it is built; the one-argument
 * constructor passes null attributes to the two-argument one.
 */
package com.privaria.aiii.screen.recorder.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.privaria.aiii.screen.recorder.ui.font.FontCache;

/**
 * A TextView in the app's regular font.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        this(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after the superclass constructor, so it overrides any typeface the XML
        // attributes set.
        setTypeface(FontCache.getTypeface(context, 2));
    }
}
