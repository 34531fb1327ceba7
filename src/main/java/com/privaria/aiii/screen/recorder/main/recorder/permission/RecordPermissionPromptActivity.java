/*
 * Asks the system for screen-capture (media projection) permission and forwards the outcome to
 * RecorderService through a local broadcast. onCreate either shows an explanatory dialog first,
 * whose dismissal triggers the request, or requests capture at once, and in both cases starts a
 * Watchdog whose timeout ends the flow with the stored result. onActivityResult stores the result
 * code and data and calls finish(). finish(), onDestroy and the watchdog all funnel into
 * finishWithResult, where the resultHandled flag allows only one broadcast. While the dialog is
 * up, a hand icon moves onto a checkbox and then onto the start-now text to show what to tap in
 * the system prompt.
 */
package com.privaria.aiii.screen.recorder.main.recorder.permission;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateria.aiii.device.DeviceInfo;
import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;
import com.privaria.aiii.screen.recorder.main.recorder.RecorderService;
import com.privaria.aiii.screen.recorder.report.ErrorReporter;
import com.privaria.aiii.screen.recorder.ui.ConfirmDialog;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;
import com.privaria.aiii.screen.recorder.utils.Logger;
import com.privaria.aiii.screen.recorder.utils.Watchdog;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;

public class RecordPermissionPromptActivity extends BaseActivity {
    private static final String TAG = "DuRecordPermissionPromptActivity";
    private static final String MONITOR_TAG = "permission";
    /**
     * Set by the first finishWithResult call so the broadcast, toast and report happen at most
     * once, although finish(), onDestroy and the watchdog can each reach that method.
     */
    private boolean resultHandled = false;
    /**
     * Registered with Watchdog under MONITOR_TAG in onCreate and stopped in onActivityResult; on
     * timeout it closes the flow with whatever result is stored, which is a cancel if no result
     * has arrived.
     */
    private Watchdog.Callback permissionCallback = new Watchdog.Callback() {
        @Override
        public boolean onTimeout() {
            finishWithResult();
            return true;
        }
    };
    /**
     * These start as a cancel with no data, so any path that finishes before onActivityResult
     * reports RESULT_CANCELED.
     */
    private int resultCode = Activity.RESULT_CANCELED;
    private Intent resultData = null;

    /**
     * Kept as fields so cancelAnimations can stop both animation stages once the dialog is
     * dismissed.
     */
    private AnimatorSet showAnimator;
    private AnimatorSet selectAnimator;
    private ImageView checkIcon;
    private TextView startNowText;
    private ImageView handIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The explanatory dialog is marked as shown before it is displayed; when the preference
        // says not to show it, the system prompt is requested directly.
        if (PreferenceHelper.shouldShowPermissionPrompt()) {
            PreferenceHelper.markPermissionPromptShown();
            showPermissionDialog();
        } else {
            this.requestScreenCapture();
        }
        Logger.d(TAG, "onCreate");
        // The watchdog starts after either branch has begun; a result arriving in onActivityResult
        // stops it.
        Watchdog.start(this, MONITOR_TAG, permissionCallback);
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG, "onDestroy");
        // Covers destruction without a handled result: a cancel is sent then. If finishWithResult
        // already ran, the flag makes this call do nothing.
        PermissionGuide.release(this);
        this.finishWithResult();
        super.onDestroy();
    }

    /**
     * The screen-capture request is made in the dismiss listener rather than the OK handler, so
     * both OK and cancelling the dialog lead to requestScreenCapture.
     */
    private void showPermissionDialog() {
        View content = View.inflate(this, R.layout.durec_permission_dialog_layout, null);
        TextView tips = content.findViewById(R.id.durec_permission_prompt_msg);
        // The message resource takes the app name as its format argument and is rendered as HTML.
        String tipsText = getString(R.string.durec_permission_prompt_msg, getString(R.string.app_name));
        tips.setText(Html.fromHtml(tipsText));
        new ConfirmDialog.ConfirmDialogBuilder(this)
            .setCustomView(content)
            .setCancelable(true)
            .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setPositiveButton(R.string.durec_common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        reportEvent("authorization_click");
                    }
                })
            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // PermissionGuide.prepare runs before the system prompt is requested and is
                    // paired with PermissionGuide.release in onDestroy; the hand animation is
                    // stopped once the dialog is gone.
                    PermissionGuide.prepare();
                    requestScreenCapture();
                    cancelAnimations();
                }
            }).show();

        checkIcon = content.findViewById(R.id.durec_permission_prompt_checkbox);
        startNowText = content.findViewById(R.id.durec_permission_prompt_start_now);
        handIcon = content.findViewById(R.id.durec_permission_prompt_hand);

        // Once laid out, move the hand icon onto the centre of the checkbox
        ViewTreeObserver vto = content.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] checkIconLocationOnScreen = new int[2];
                int[] handIconLocationOnScreen = new int[2];

                readLocationOnScreen(checkIcon, checkIconLocationOnScreen);
                readLocationOnScreen(handIcon, handIconLocationOnScreen);

                int checkIconWidth = checkIcon.getWidth();
                int checkIconHeight = checkIcon.getHeight();
                float handStartX = handIcon.getTranslationX();
                float handStartY = handIcon.getTranslationY();
                // The target is the on-screen offset between the two views, plus the hand's
                // current translation, plus half the checkbox size, so the hand's top-left corner
                // lands on the checkbox centre. Example: checkbox at x=300 with width 40 and hand
                // at x=500 with translation 0 gives 300-500+0+20 = -180.
                float handEndX = checkIconLocationOnScreen[0] - handIconLocationOnScreen[0] + handStartX + checkIconWidth / 2;
                float handEndY = checkIconLocationOnScreen[1] - handIconLocationOnScreen[1] + handStartY + checkIconHeight / 2;
                startHandAnimation(handIcon, handStartX, handStartY, handEndX, handEndY);

                // Removed after the first layout pass so the animation is set up once rather than
                // on every relayout.
                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        reportEvent("authorization_show");
    }

    private void readLocationOnScreen(View view, int[] outLoc) {
        view.getLocationOnScreen(outLoc);
    }

    /**
     * Waits 100 ms, then moves the hand over 800 ms. When the hand arrives, the checkbox icon
     * switches to checked, and the centre of the start-now text is measured from the hand's new
     * position and handed to startSelectAnimation.
     */
    private void startHandAnimation(final View handIcon, final float startX, final float startY, final float endX, final float endY) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator handX = ObjectAnimator.ofFloat(handIcon, View.TRANSLATION_X, startX, endX);
                ObjectAnimator handY = ObjectAnimator.ofFloat(handIcon, View.TRANSLATION_Y, startY, endY);
                showAnimator = new AnimatorSet();
                showAnimator.playTogether(handX, handY);
                showAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        checkIcon.setImageResource(R.drawable.durec_permission_prompt_check_icon);
                        int[] startNowLocationOnScreen = new int[2];
                        int[] handIconLocationOnScreen = new int[2];

                        readLocationOnScreen(startNowText, startNowLocationOnScreen);
                        readLocationOnScreen(handIcon, handIconLocationOnScreen);

                        int startNowWidth = startNowText.getWidth();
                        int startNowHeight = startNowText.getHeight();
                        float handStartX = handIcon.getTranslationX();
                        float handStartY = handIcon.getTranslationY();
                        float handEndX = startNowLocationOnScreen[0] - handIconLocationOnScreen[0] + handStartX + startNowWidth / 2;
                        float handEndY = startNowLocationOnScreen[1] - handIconLocationOnScreen[1] + handStartY + startNowHeight / 2;
                        startSelectAnimation(handIcon, handStartX, handStartY, handEndX, handEndY);
                    }
                });
                showAnimator.setDuration(800);
                showAnimator.start();
            }
        }, 100);
    }

    /**
     * Second stage: after 200 ms, moves the hand over 1500 ms onto the start-now text, then marks
     * that text selected so it stays highlighted.
     */
    private void startSelectAnimation(final View handIcon, final float startX, final float startY, final float endX, final float endY) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator handX = ObjectAnimator.ofFloat(handIcon, View.TRANSLATION_X, startX, endX);
                ObjectAnimator handY = ObjectAnimator.ofFloat(handIcon, View.TRANSLATION_Y, startY, endY);
                selectAnimator = new AnimatorSet();
                selectAnimator.playTogether(handX, handY);
                selectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        startNowText.setSelected(true);
                        super.onAnimationEnd(animation);
                    }
                });
                selectAnimator.setDuration(1500);
                selectAnimator.start();
            }
        }, 200);
    }

    /**
     * Listeners are removed before end() because ending the first stage would otherwise fire its
     * onAnimationEnd, change the checkbox icon and start the second stage.
     */
    private void cancelAnimations() {
        if (showAnimator != null) {
            showAnimator.removeAllListeners();
            showAnimator.end();
            showAnimator.cancel();
        }
        if (selectAnimator != null) {
            selectAnimator.removeAllListeners();
            selectAnimator.end();
            selectAnimator.cancel();
        }
    }

    /**
     * Request code 1 is the code onActivityResult checks. If no activity handles the capture
     * intent, display, hardware and system info are reported and a dialog is shown; dismissing it
     * finishes the activity, which sends a cancel.
     */
    private void requestScreenCapture() {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        try {
            startActivityForResult(manager.createScreenCaptureIntent(), 1);
        } catch (ActivityNotFoundException anfe) {
            // Build.DISPLAY is read in its own try block, so a failure there only drops that
            // prefix from the reported value.
            String hw = "";
            try {
                hw = Build.DISPLAY + "_";
            } catch (Exception ex) {
                Logger.error(TAG, "Failed to get the hw info.", ex);
            }
            reportEventWithValue("authorization_no_found", hw + DeviceInfo.getHardwareInfo(this) + "_" + DeviceInfo.getSystemInfo(this));

            showUnableToObtainDialog();
        }
    }

    /**
     * finishWithResult calls finish() again; the resultHandled flag stops this recursion after one
     * pass.
     */
    @Override
    public void finish() {
        super.finish();
        Logger.d(TAG, "finish");
        this.finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d(TAG, "onActivityResult");
        // Once a result has arrived, the watchdog timeout must no longer close the flow on its
        // own.
        Watchdog.stop(this, MONITOR_TAG);
        // A result for any other request code leaves the stored cancel in place, but the activity
        // still finishes.
        if (requestCode == 1) {
            this.resultCode = resultCode;
            this.resultData = data;
        }
        this.finish();
    }

    /**
     * Sent as an intent aimed at RecorderService through LocalBroadcastManager. The projection
     * Intent goes in the "data" extra and the code in "result_code"; on cancel the data is null.
     */
    private void sendResultToRecorder(int resultCode, Intent data) {
        Intent intent = new Intent(this, RecorderService.class);
        intent.setAction("com.privaria.aiii.screen.recorder.SCREEN_RECORD_PERMISSION");
        intent.putExtra("data", data);
        intent.putExtra("result_code", resultCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Shown only when the capture intent cannot be resolved. Dismissing it by button or by cancel
     * finishes the activity.
     */
    private void showUnableToObtainDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View content = inflater.inflate(R.layout.durec_emoji_dialog, null);

        ImageView icon = content.findViewById(R.id.emoji_icon);
        icon.setImageResource(R.drawable.durec_system_lacked_dialog_warn);
        content.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        TextView message = content.findViewById(R.id.emoji_message);
        message.setText(R.string.durec_unable_to_obtain_permission_prompt);

        new ConfirmDialog.ConfirmDialogBuilder(this)
                .setCancelable(true)
                .setCustomView(content)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        RecordPermissionPromptActivity.this.finish();
                    }
                })
                .setPositiveButton(R.string.durec_common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        ErrorReporter.reportPageView("无法获取录制权限对话框");
    }

    // Runs once: hands the projection result (or a cancel) to the recorder and closes the screen
    private void finishWithResult() {
        if (resultHandled) {
            return;
        }
        resultHandled = true;
        // Success needs both RESULT_OK and non-null data. RESULT_OK with null data is treated as a
        // cancel: the user gets a toast and the actual code is reported.
        if (resultCode == Activity.RESULT_OK && resultData != null) {
            sendResultToRecorder(Activity.RESULT_OK, resultData);
            reportEvent("authorization_ok");
            finish();
        } else {
            ToastUtils.show(this, R.string.durec_no_permission_tip);
            sendResultToRecorder(Activity.RESULT_CANCELED, null);
            reportEventWithValue("authorization_cancel", "resultCode = " + resultCode);
            finish();
        }
    }

    private void reportEvent(String event) {
        reportEventWithValue(event, null);
    }

    /**
     * All events go under the "record_details" category; value may be null.
     */
    private void reportEventWithValue(String event, String value) {
        ErrorReporter.reportEvent("record_details", event, value);
    }

    // Back is ignored while the permission request is pending
    @Override
    public void onBackPressed() {
        
    }

    @Override
    public String getPageName() {
        return "请求录制权限对话框";
    }
}
