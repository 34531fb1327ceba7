/*
 * Lets code without an activity show a ConfirmDialog. showDialog parks the builder and the dismiss
 * listener in static fields, then starts this activity. onCreate takes them out, builds the dialog
 * on itself and finishes when the dialog is dismissed. The cancel flags and the page name travel
 * as intent extras.
 */
package com.privaria.aiii.screen.recorder.main.recorder.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;
import com.privaria.aiii.screen.recorder.ui.ConfirmDialog;

/**
 * A see-through screen that shows a dialog for a caller that has no activity, and closes with it.
 */
public class DialogActivity extends BaseActivity {

    /**
     * Only one pending dialog is held, so a second showDialog before onCreate runs replaces the
     * first.
     */
    private static ConfirmDialog.ConfirmDialogBuilder pendingBuilder;
    private static DialogInterface.OnDismissListener pendingListener;

    private String pageName;

    public static void showDialog(Context context, ConfirmDialog.ConfirmDialogBuilder builder, boolean cancelable,
                                  boolean canceledOnTouchOutside, DialogInterface.OnDismissListener listener,
                                  String pageName) {
        pendingBuilder = builder;
        pendingListener = listener;
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("cancelable", cancelable);
        intent.putExtra("outside", canceledOnTouchOutside);
        intent.putExtra("page", pageName);
        // A context that is not an activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = getIntent().getStringExtra("page");
        ConfirmDialog.ConfirmDialogBuilder builder = pendingBuilder;
        final DialogInterface.OnDismissListener listener = pendingListener;
        // Cleared at once, so a later start of this activity does not show the same dialog again.
        // With nothing pending, the see-through screen just finishes.
        pendingBuilder = null;
        pendingListener = null;
        if (builder == null) {
            finish();
            return;
        }
        ConfirmDialog dialog = builder.create(this);
        // When the extras are missing, cancelable defaults to true and cancel on outside touch to
        // false.
        dialog.setCancelable(getIntent().getBooleanExtra("cancelable", true));
        dialog.setCanceledOnTouchOutside(getIntent().getBooleanExtra("outside", false));
        // The caller's listener runs first, then the activity closes, so it goes away together
        // with the dialog.
        dialog.setOnDismissListener(d -> {
            if (listener != null) {
                listener.onDismiss(d);
            }
            finish();
        });
        dialog.show();
    }

    @Override
    public String getPageName() {
        return pageName;
    }
}
