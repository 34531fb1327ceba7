package com.common.core.stat;

import android.util.Base64;

import java.security.SecureRandom;

/**
 * The AES session key used when KeyGenerator is not available: 16 random bytes as Base64 text.
 */
public class FallbackKey {

    public static String get() {
        byte[] key = new byte[16];
        // 16 random bytes make a 128-bit AES key, which Base64 turns into 24 characters.
        new SecureRandom().nextBytes(key);
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }
}
