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

    // Pair is not Serializable and has no no-argument constructor, so a HeaderPair is written as
    // this form holding its two strings, which reads back as a HeaderPair.
    private Object writeReplace() {
        return new SerializedForm(first, second);
    }

    private static class SerializedForm implements Serializable {

        private final String first;
        private final String second;

        SerializedForm(String first, String second) {
            this.first = first;
            this.second = second;
        }

        private Object readResolve() {
            return new HeaderPair(first, second);
        }
    }
}
