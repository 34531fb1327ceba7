/*
 * Shows the consent screen and reports the answer through a single callback held in a static
 * field. `start` stores the callback, layout and privacy URL, then answers true at once when
 * skipping is allowed and `ReportGate` is off, or when agreement is already stored; otherwise it
 * launches the activity. Agreeing stores the flag and answers true, pressing back answers false,
 * and the terms link opens `PrivacyDetailActivity`. `notifyResult` clears the callback after
 * calling it, so each request is answered at most once.
 */
package com.telnemex.gdpr.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnemex.gdpr.ConsentManager;
import com.telnemex.gdpr.ConsentPrefs;
import com.telnemex.gdpr.GdprIds.GdprLayoutIds;
import com.telnemex.gdpr.GdprIds.GdprViewIds;
import com.telnemex.gdpr.report.ConsentReporter;
import com.telnemex.gdpr.report.ReportGate;

public class ConsentActivity extends Activity {

    private static ConsentManager.ConsentCallback callback;
    private static String privacyUrl;
    private static int layoutId = GdprLayoutIds.gdpr_activity_consent;

    /**
     * The fields are static, so a second `start` replaces the earlier request's callback, layout
     * and URL.
     */
    public static void start(Context context, boolean allowSkip, int layoutId, String privacyUrl, ConsentManager.ConsentCallback callback) {
        ConsentActivity.callback = callback;
        ConsentActivity.layoutId = layoutId;
        ConsentActivity.privacyUrl = privacyUrl;
        if (allowSkip && !ReportGate.isEnabled(context)) {
            notifyResult(true);
            return;
        }

        if (ConsentPrefs.isAdPersonalized(context)) {
            notifyResult(true);
            return;
        }
        context.startActivity(new Intent(context, ConsentActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        // Icon and name are filled only for the default layout, the only one these view ids are
        // known to exist in.
        if (layoutId == GdprLayoutIds.gdpr_activity_consent) {
            ApplicationInfo info = getApplicationInfo();
            ImageView iconView = findViewById(GdprViewIds.iv_app_icon);
            iconView.setImageDrawable(getResources().getDrawable(info.icon));

            TextView nameView = findViewById(GdprViewIds.tv_app_name);
            nameView.setText(getString(info.labelRes));
        }

        ConsentReporter.reportShow(this, "main");
    }

    public void onClickAgree(View view) {
        ConsentPrefs.setAdPersonalized(this, true);
        finish();
        // Called right after `finish()`, before `onDestroy` can clear the callback, so the caller
        // still gets true.
        notifyResult(true);

        //进行上传
        ConsentReporter.reportClick(this, "main", "main_btn");
    }

    public void onClickTermsService(View view) {
        Intent intent = new Intent(this, PrivacyDetailActivity.class);
        intent.putExtra("pri_url", privacyUrl);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        notifyResult(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the callback so it cannot hold the caller after the screen closes; any later
        // notifyResult then does nothing. A screen recreated (e.g. turned) keeps it for its result.
        if (callback != null && isFinishing()) {
            callback = null;
        }
    }

    private static void notifyResult(boolean result) {
        if (callback != null) {
            callback.onResult(result);
            callback = null;
        }
    }
}
