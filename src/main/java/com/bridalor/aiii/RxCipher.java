package com.bridalor.aiii;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES helpers. The key and the ciphertext are both URL-safe Base64 strings, and every caller
 * passes the app code as the secret.
 */
final class RxCipher {

    /**
     * Create AES cipher
     *
     * @param isEncrypt
     * @param secretKey
     * @return
     */
    private static Cipher createCipher(boolean isEncrypt, SecretKeySpec secretKey) {
        Cipher ret = null;

        try {
            // Mode and padding are fixed; data encrypted with any other transformation cannot be
            // read back here.
            ret = Cipher.getInstance("AES/ECB/PKCS5Padding");
            ret.init(isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, secretKey);
        } catch (InvalidKeyException e) {
            Log.e("RxCipher", "Invalid key");
            if (RxConfigApp.get() != null && RxConfigApp.get().getCrashlytics() != null) {
                RxConfigApp.get().getCrashlytics().logNonFatal(e);
            }
            // A rejected key yields null instead of an exception; decrypt then fails when it calls
            // doFinal on the null cipher.
            ret = null;
        } catch (Exception e) {
            // Other failures, such as an unknown algorithm or padding, are rethrown unchecked, so
            // the signature needs no extra throws clauses.
            throw rethrow(e);
        }
        return ret;
    }

    /**
     * Decode Base64 string into AES key
     *
     * @param key Base64 AES code (your secret)
     * @return
     */
    private static SecretKeySpec decodeKey(String key) {
        // The decoded length picks the AES variant (16, 24 or 32 bytes); any other length is
        // rejected at init as an invalid key.
        byte[] aesKey = Base64.decode(key, Base64.URL_SAFE);
        return new SecretKeySpec(aesKey, "AES");
    }

    /**
     * Decrypt Base64 string
     *
     * @param encryptedData Base64 encrypted data
     * @param secret Base64 AES secret (secret key)
     * @return
     * @throws UnsupportedEncodingException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    static byte[] decryptBase64(String encryptedData, String secret) throws UnsupportedEncodingException, BadPaddingException, IllegalBlockSizeException {
        // The text must be URL-safe Base64, which uses '-' and '_' in place of '+' and '/'.
        return decrypt(Base64.decode(encryptedData.getBytes("UTF-8"), Base64.URL_SAFE), secret);
    }

    /**
     * Decrypt binary data
     *
     * @param encryptedData Binary encrypted data
     * @param secret Base64 AES secret (secret key)
     * @return
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     */
    static byte[] decrypt(byte[] encryptedData, String secret) throws BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = createCipher(false, decodeKey(secret));

        return cipher.doFinal(encryptedData);
    }

    /**
     * Rethrow a checked exception without declaring it
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original checked exception escapes unchanged; nothing is ever
        // returned.
        throw (T) thrown;
    }
}
