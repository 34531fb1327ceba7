/*
 * A screen that exists only to host one ConfirmDialog. It inflates the emoji dialog layout, sets
 * the warning icon and a message naming the app, and finishes when the dialog is dismissed. The
 * activity and its dialog therefore open and close together.
 */
package com.privaria.aiii.screen.recorder.main.recorder.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;
import com.privaria.aiii.screen.recorder.ui.ConfirmDialog;

/**
 * Tells the user that a permission can't be asked for on this phone (type 2: draw over other
 * apps) and how to give it by hand; closes with the dialog.
 */
public class RequestPermissionFailureActivity extends BaseActivity {

    public static void start(Context context, int type) {
        // FLAG_ACTIVITY_NEW_TASK is always added, so any context, a service included, can start
        // this screen.
        context.startActivity(new Intent(context, RequestPermissionFailureActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.durec_emoji_dialog, null);
        ((ImageView) view.findViewById(R.id.emoji_icon)).setImageResource(R.drawable.durec_system_lacked_dialog_warn);
        // The layout's title is hidden, and the message alone carries the text.
        view.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.emoji_message)).setText(
                getString(R.string.durec_draw_overlay_permission_failure, getString(R.string.app_name)));
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCustomView(view);
        // With a null listener the OK button only dismisses the dialog. The dismiss listener below
        // then finishes the activity.
        dialog.setPositiveButton(R.string.durec_common_ok, null);
        dialog.setOnDismissListener(d -> finish());
        dialog.show();
    }

    @Override
    public String getPageName() {
        return "requestPermissionFailure";
    }
}
