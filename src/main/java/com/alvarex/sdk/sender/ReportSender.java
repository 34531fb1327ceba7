/*
 * Contract for sending SDK reports: one method for each kind of report, generic event and JSON
 * forms, and the ActiveLevel steps passed to reportActive.
 */
package com.alvarex.sdk.sender;

import android.content.Context;

import com.alvarex.sdk.store.InstallInfo;
import com.alvarex.sdk.store.InstallReferrer;

import org.json.JSONObject;

public interface ReportSender {

    void reportEvent(String eventType, String content);
    void reportJson(JSONObject js);
    void reportAlive();
    void reportActive(ActiveLevel level);
    void reportInstallInfo(InstallInfo installInfo);
    void reportInstallReferrer(InstallReferrer installReferrer);
    void reportSign(String sign);
    void reportInstaller(Context context);
    void reportDeeplink(String deeplink);

    /**
     * Six ordered levels; DefaultReportSender handles only LEVEL_6 differently from the rest.
     */
    enum ActiveLevel{
        LEVEL_1,
        LEVEL_2,
        LEVEL_3,
        LEVEL_4,
        LEVEL_5,
        LEVEL_6
    }
}
