package com.eiii.fiii.giii.hiii.iiii.kiii.liii;

import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.toolbox.FloatingToolboxManager;
import com.privaria.aiii.screen.recorder.report.ErrorReporter;

/**
 * The app's listener of the floating toolbox: reports its opening and closing.
 */
public class SCListener implements FloatingToolboxManager.Listener {

    @Override
    public void onOpen(String source) {
        // The source says where the toolbox was opened from.
        ErrorReporter.reportEvent("toolbox", "open", source);
    }

    @Override
    public void onClose() {
        // Closing has no source, so null is reported.
        ErrorReporter.reportEvent("toolbox", "close", null);
    }
}
