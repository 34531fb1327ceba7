/*
 * Three entry points share one helper, which puts a string resource in a plain TextView and shows
 * it in a ConfirmDialog that has only a confirm button.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.youtube.util;

import android.content.Context;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.ui.ConfirmDialog;

/**
 * The dialogs that explain why YouTube refused a live.
 */
public class YoutubeDialogs {

    private static void show(Context context, int messageRes) {
        // messageRes has to be a string resource id, because setText(int) resolves it from the
        // context's resources.
        TextView message = new TextView(context);
        message.setText(messageRes);
        new ConfirmDialog.ConfirmDialogBuilder(context)
                .setView(message)
                .setPositiveButton(R.string.durec_common_confirm, null)
                .show();
    }

    public static void showFailedToConnectDialog(Context context) {
        show(context, R.string.durec_failed_to_connect_youtube);
    }

    public static void showVerifiedAccountDialog(Context context) {
        show(context, R.string.durec_youtube_verify_account_msg);
    }

    public static void showFixProblemDialog(Context context) {
        show(context, R.string.durec_youtube_fix_problem_msg);
    }
}
