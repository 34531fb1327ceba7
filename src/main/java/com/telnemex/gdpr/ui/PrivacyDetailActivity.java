/*
 * Shows the privacy page in a `WebView`, loading the `pri_url` extra or, when it is missing or
 * empty, the bundled asset page.
 */
package com.telnemex.gdpr.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.telnemex.gdpr.GdprIds.GdprLayoutIds;
import com.telnemex.gdpr.GdprIds.GdprViewIds;

public class PrivacyDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GdprLayoutIds.gdpr_activity_privacy_details);
        String pri_url = getIntent().getStringExtra("pri_url");
        if (TextUtils.isEmpty(pri_url)) {
            pri_url = "file:///android_asset/default_privacy_content.html";
        }
        WebView webView = findViewById(GdprViewIds.wv_content);
        webView.loadUrl(pri_url);
    }

    public void onClickBack(View v) {
        finish();
    }
}
