/*
 * Gives the SQLite file name that the notify stores open.
 */
package com.quanenix.sdk.notify.config;

public class StoreNames {

    public static String databaseName() {
        return "notify_sdk.db";
    }
}
