/*
 * Holds install attributes that ReportStorage.getInstallInfo loads from preferences and that
 * DefaultReportSender.reportInstallInfo turns into JSON. It is a plain holder with getters and
 * setters, except getInstaller, which asks the system for a value instead of storing one.
 */
package com.alvarex.sdk.store;

import android.content.Context;

import com.common.util.notify.manager.InstallerResolver;

public class InstallInfo {
    private String sign;
    private String lc;
    /**
     * Milliseconds since the epoch, as stored by ReportStorage; 0 when the stored value is absent.
     */
    private long installTime;
    private long firstActiveTime;
    private String referrer;
    private String deepLink;
    /**
     * ReportStorage fills this with 3 when no retry count has been stored.
     */
    private int deepLinkRetry;
    private long deepLinkTime;
    private String androidId;
    private String gaid;

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getLc() {
        return lc;
    }

    public void setLc(String lc) {
        this.lc = lc;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public int getDeepLinkRetry() {
        return deepLinkRetry;
    }

    public void setDeepLinkRetry(int deepLinkRetry) {
        this.deepLinkRetry = deepLinkRetry;
    }

    public long getDeepLinkTime() {
        return deepLinkTime;
    }

    public void setDeepLinkTime(long deepLinkTime) {
        this.deepLinkTime = deepLinkTime;
    }

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getGaid() {
        return gaid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public void setFirstActiveTime(long firstActiveTime) {
        this.firstActiveTime = firstActiveTime;
    }

    /**
     * Not cached: each call resolves the installer for this app's own package and returns an empty
     * string instead of null, so the JSON "installer" value is always a string.
     */
    public String getInstaller(Context context) {
        String installer = InstallerResolver.getInstallerPackageName(context, context.getPackageName());
        if(installer == null)
            installer = "";
        return installer;
    }
}
