/*
 * Holds the parameters of one config fetch. RxConfigApp fills it in, and RxConfigNetworkClient
 * checks it and sends each field as a query parameter.
 */
package com.bridalor.aiii;

/**
 * Build request parameters
 */
final class RxAppRequest {

    private String appId, appCode, versionName, language;
    /**
     * Boxed so that a value that was never set stays null. buildRequest rejects a null version
     * code, and it replaces a null timestamp with the current time.
     */
    private Integer versionCode;
    private Long timestamp;

    String getAppCode() {
        return appCode;
    }

    String getAppId() {
        return appId;
    }

    Long getTimestamp() {
        return timestamp;
    }

    Integer getVersionCode() {
        return versionCode;
    }

    String getVersionName() {
        return versionName;
    }

    String getLanguage() {
        return language;
    }

    void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    void setAppId(String appId) {
        this.appId = appId;
    }

    void setLanguage(String language) {
        this.language = language;
    }

    void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
