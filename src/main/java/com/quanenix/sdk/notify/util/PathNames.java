package com.quanenix.sdk.notify.util;

/**
 * Names of the SDK's old folders on shared storage.
 */
public class PathNames {

    public static String dataDirName() {
        return "notify";
    }

    public static String externalDataDirName() {
        // The leading dot hides this folder from ordinary listings.
        return ".quanenix";
    }

    public static String cacheDirName() {
        return "items";
    }
}
