/*
 * Shows a confirm dialog that holds a text field, and on send hands the trimmed text to an email
 * app through a mailto SENDTO intent. The source goes into the mail's subject and the reported
 * event, so setSource belongs before show; if it is never set, the subject reads "(null)". An
 * empty message only gives a toast, and so does a device with no app to take the mail.
 */
package com.privaria.aiii.screen.recorder.main.settings.feedback;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.report.ErrorReporter;
import com.privaria.aiii.screen.recorder.ui.ConfirmDialog;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;

/**
 * The feedback form: what the user types is sent by mail to the app's feedback address.
 */
public class FeedbackDialog {
    private final Context context;
    private String source;

    public FeedbackDialog(Context context) {
        this.context = context;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void show() {
        // A new field is made on each show, so text from an earlier dialog is not kept.
        final EditText text = new EditText(context);
        text.setId(R.id.feedback_text);
        text.setHint(R.string.durec_feedback_hint);
        text.setMinLines(4);
        new ConfirmDialog.ConfirmDialogBuilder(context)
                .setTitle(R.string.durec_setting_feedback)
                .setView(text)
                .setPositiveButton(R.string.durec_feedback_send, (dialog, which) -> send(text.getText().toString().trim()))
                .setNegativeButton(R.string.durec_common_cancel, null)
                .show();
    }

    private void send(String message) {
        // The text was trimmed first, so a message of spaces alone counts as empty here.
        if (TextUtils.isEmpty(message)) {
            ToastUtils.show(R.string.durec_feedback_empty);
            return;
        }
        // NEW_TASK lets the context be a non-activity one, such as the application context.
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.durec_feedback_address)))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " feedback (" + source + ")")
                .putExtra(Intent.EXTRA_TEXT, message)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(mail);
            // This is reached only after startActivity returned, so a start that threw is not
            // reported.
            ErrorReporter.reportEvent("feedback", "send", source);
        } catch (ActivityNotFoundException e) {
            // ActivityNotFoundException means no installed app handles the mailto intent.
            ToastUtils.show(context.getString(R.string.durec_no_browser_app, "Email"));
        }
    }
}
