package com.drateria.diii.dxbase;

/**
 * Debug-log switch of the notify SDK (also read as com.quanenix.sdk.dxbase.DebugConfig).
 */
public class DebugConfig {

    /**
     * Not final, so it can be switched at run time; every log site checks it.
     */
    public static boolean DEBUG = false;
}
