/*
 * Hashes text as UTF-8 with MD5 and writes the 16-byte digest as hex.
 */
package com.drateria.diii.notify.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileChecksum {

    /**
     * The MD5 of the text as 32 lower-case hex digits.
     */
    public static String compute(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros and prints negative bytes as unsigned, e.g. 0x0a gives
                // 0a and -1 gives ff, so each byte adds exactly two characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
