/*
 * Chainable builder for the consent screen. Its defaults are no skipping, the default layout and
 * the bundled privacy page; `show` hands all of them to `ConsentActivity.start`.
 */
package com.telnemex.gdpr.ui;

import android.content.Context;

import com.telnemex.gdpr.ConsentManager.ConsentCallback;
import com.telnemex.gdpr.GdprIds.GdprLayoutIds;

public class ConsentRequest {

    private Context context;
    private boolean allowSkip = false;
    private int layoutId = GdprLayoutIds.gdpr_activity_consent;
    private String privacyUrl = "file:///android_asset/default_privacy_content.html";

    public ConsentRequest(Context context) {
        this.context = context;
    }

    public ConsentRequest setAllowSkip(boolean skip) {
        this.allowSkip = skip;
        return this;
    }

    public ConsentRequest setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public ConsentRequest setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
        return this;
    }

    /**
     * The callback may run synchronously inside this call when no screen needs to be shown.
     */
    public void show(ConsentCallback callback) {
        ConsentActivity.start(context, allowSkip, layoutId, privacyUrl, callback);
    }
}
