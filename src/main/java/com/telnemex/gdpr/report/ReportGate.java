package com.telnemex.gdpr.report;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Tells whether GDPR consent applies to this user: it does in the European Economic Area, judged
 * by the SIM country, or by the locale when there is no SIM.
 */
public class ReportGate {

    /**
     * Lowercase two-letter codes, because the lookup lowercases the country before comparing.
     * Besides EU and EEA states, the list holds "gb" and "ch".
     */
    private static final List<String> GDPR_COUNTRIES = Arrays.asList("at", "be", "bg", "hr", "cy", "cz",
            "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt",
            "ro", "sk", "si", "es", "se", "is", "li", "no", "gb", "ch");

    public static boolean isEnabled(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony == null ? null : telephony.getSimCountryIso();
        // An empty SIM country falls back to the locale; an empty locale country matches nothing
        // and gives false.
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps case mapping locale-independent: under a Turkish locale "LI" would
        // lowercase to "lı" and miss "li".
        return GDPR_COUNTRIES.contains(country.toLowerCase(Locale.US));
    }
}
