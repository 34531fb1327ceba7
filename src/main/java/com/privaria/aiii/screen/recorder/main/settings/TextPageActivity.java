/*
 * Fills a page that shows a title over a text. onCreate inflates the shared layout, then sets its
 * two text views from the two abstract getters that each subclass supplies.
 */
package com.privaria.aiii.screen.recorder.main.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;

/**
 * A settings page that shows a title over a text: FAQ, About and Debug.
 */
public abstract class TextPageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below; without it they return null
        // and setText throws.
        setContentView(R.layout.durec_text_page);
        ((TextView) findViewById(R.id.page_title)).setText(getPageTitle());
        ((TextView) findViewById(R.id.page_text)).setText(getPageText());
    }

    /**
     * Returns a string resource id, not the text; setText(int) looks the string up.
     */
    protected abstract int getPageTitle();

    protected abstract CharSequence getPageText();
}
