/*
 * Shows a confirm dialog holding one switch for stopping a recording by shaking. The switch starts
 * at the stored preference. Each toggle writes the preference, sends the action through the local
 * broadcast manager, and then reports an event. Touching outside the dialog closes it.
 */
package com.privaria.aiii.screen.recorder.main.settings.shake;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;
import com.privaria.aiii.screen.recorder.report.ErrorReporter;
import com.privaria.aiii.screen.recorder.ui.ConfirmDialog;
import com.privaria.aiii.screen.recorder.ui.DuSwitchButton;

/**
 * Turns "shake the phone to stop recording" on or off. Each change is stored and told to the
 * app by the local SHAKE_STOP_REC broadcast.
 */
public class ShakeStopDialog {
    public static final String ACTION_SHAKE_STOP_REC = "com.privaria.aiii.screen.recorder.action.SHAKE_STOP_REC";

    public void show(Fragment host) {
        DuSwitchButton shakeSwitch = new DuSwitchButton(host.getContext(), null);
        shakeSwitch.setId(R.id.shake_stop_switch);
        shakeSwitch.setText(R.string.durec_shake_stop_hint);
        shakeSwitch.setChecked(PreferenceHelper.isShakeStopEnabled());
        // The cast selects DuSwitchButton's own listener type for the lambda.
        shakeSwitch.setOnCheckedChangeListener((DuSwitchButton.OnCheckedChangeListener) (button, isChecked) -> {
            PreferenceHelper.setShakeStopEnabled(isChecked);
            // The intent carries no extra, so the new state exists only in the preference written
            // just above.
            LocalBroadcastManager.getInstance(host.getContext()).sendBroadcast(new Intent(ACTION_SHAKE_STOP_REC));
            // Tagged shake_open or shake_close, following the new state.
            ErrorReporter.reportEvent("settings_details", isChecked ? "shake_open" : "shake_close", null);
        });
        new ConfirmDialog.ConfirmDialogBuilder(host.getContext())
                .setTitle(R.string.durec_setting_shakestop)
                .setView(shakeSwitch)
                .setCanceledOnTouchOutside(true)
                .show();
    }
}
