package com.baby.mobula.reportsdk;

/**
 * Stand-in for the report uploader's settings (see ReportSdk): keeps the language code records
 * are tagged with.
 */
public class ReportConfig {

    private static String languageCode;

    public static void setLanguageCode(String code) {
        languageCode = code;
    }
}
