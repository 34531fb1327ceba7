/*
 * Opens the system settings details page of the System UI package, either directly or after a
 * confirm dialog. repair picks the path by silent. Both paths end in openSystemUiPage, which
 * starts the page in a new task and reports an open event. When no activity can handle the page,
 * it shows a failure toast instead.
 */
package com.privaria.aiii.screen.recorder.main.recorder.permission;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.report.ErrorReporter;
import com.privaria.aiii.screen.recorder.ui.ConfirmDialog;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;

/**
 * When System UI keeps crashing while recording, its stored state is cleared from its own page in
 * the system settings. The repair opens that page, after a dialog that tells how unless silent.
 */
public class SystemUiRepairHelper {
    private static final String SYSTEM_UI = "com.android.systemui";

    /**
     * fromSettings changes only the reported value: settings when true, auto when false. When
     * silent is false, nothing opens unless the user taps the go button, and cancel just closes
     * the dialog.
     */
    public static void repair(final Context context, boolean silent, final boolean fromSettings) {
        if (silent) {
            openSystemUiPage(context, fromSettings);
            return;
        }
        new ConfirmDialog.ConfirmDialogBuilder(context)
                .setTitle(R.string.durec_setting_sysuicrash)
                .setView(message(context))
                .setPositiveButton(R.string.durec_sysui_repair_go, (dialog, which) -> openSystemUiPage(context, fromSettings))
                .setNegativeButton(R.string.durec_common_cancel, null)
                .show();
    }

    private static View message(Context context) {
        TextView text = new TextView(context);
        text.setText(R.string.durec_sysui_repair_message);
        return text;
    }

    private static void openSystemUiPage(Context context, boolean fromSettings) {
        // The package: scheme plus the package name is the URI form the details settings action
        // expects. NEW_TASK lets a context that is not an activity start the page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + SYSTEM_UI))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            // Reported only after startActivity returns, so a start that throws is never counted.
            ErrorReporter.reportEvent("systemui_repair", "open", fromSettings ? "settings" : "auto");
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(R.string.durec_sysui_repair_failed);
        }
    }
}
