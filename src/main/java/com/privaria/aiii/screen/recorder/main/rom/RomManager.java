package com.privaria.aiii.screen.recorder.main.rom;

import android.os.Build;

import java.util.Locale;

/**
 * Tells the vendor ROM by the device maker ("xiaomi", "oppo", ...), lower case.
 */
public class RomManager {
    private static final RomManager INSTANCE = new RomManager();

    public static RomManager getInstance() {
        return INSTANCE;
    }

    public String getRomName() {
        // Locale.US keeps the lower-casing independent of the device language. Without it, "I" in
        // Turkish would become a dotless "ı". A null maker gives "".
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.trim().toLowerCase(Locale.US);
    }
}
