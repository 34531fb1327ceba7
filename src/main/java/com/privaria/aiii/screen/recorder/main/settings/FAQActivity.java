/*
 * Gives TextPageActivity the FAQ title, a single string resource as the page text, and a fixed
 * page name.
 */
package com.privaria.aiii.screen.recorder.main.settings;

import com.dravelor.fort.nite.videogame.videorecorder.R;

/** Questions users ask, with their answers. */
public class FAQActivity extends TextPageActivity {

    @Override
    protected int getPageTitle() {
        return R.string.durec_setting_faq;
    }

    @Override
    protected CharSequence getPageText() {
        return getString(R.string.durec_faq_text);
    }

    @Override
    public String getPageName() {
        return "FAQActivity";
    }
}
