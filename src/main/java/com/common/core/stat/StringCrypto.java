package com.common.core.stat;

import android.util.Base64;

/**
 * The stat library's string codec. encode() turns bytes into Base64 text (no line breaks). It
 * decodes nothing: the literals handed to it stay as the code gives them.
 */
public class StringCrypto {

    public static String encode(byte[] data) {
        // NO_WRAP keeps the result on one line, with no trailing newline.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
