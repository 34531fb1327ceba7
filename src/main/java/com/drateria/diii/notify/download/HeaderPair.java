package com.drateria.diii.notify.download;

import android.util.Pair;

import java.io.Serializable;

/**
 * Serializable so header lists can be stored with other serializable data. Both fields follow
 * Pair's equality.
 */
public class HeaderPair extends Pair<String, String> implements Serializable {

    public HeaderPair(String first, String second) {
        super(first, second);
    }

    public static HeaderPair of(String first, String second) {
        return new HeaderPair(first, second);
    }
}
