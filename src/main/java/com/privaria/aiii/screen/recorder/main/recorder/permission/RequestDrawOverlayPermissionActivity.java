/*
 * Leads the user to grant the permission to draw over other apps. When started with the "guide"
 * source it goes straight to the settings screens; otherwise it first shows an explanatory dialog
 * that depends on the ROM, and dismissing that dialog does the same. handleOverlayPermission
 * tries, in order, the standard overlay screen on certain devices, a settings screen started for
 * result with request code 12, and then a float-window settings screen, falling back to a failure
 * screen. onActivityResult checks the permission again, then routes to HomeActivity or shows the
 * floating window and reports the outcome. On one ROM a guidance helper is also started under a
 * Watchdog.
 */
package com.privaria.aiii.screen.recorder.main.recorder.permission;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.main.HomeActivity;
import com.privaria.aiii.screen.recorder.main.rom.RomManager;
import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;
import com.privaria.aiii.screen.recorder.report.ErrorReporter;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;
import com.privaria.aiii.screen.recorder.ui.ConfirmDialog;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;
import com.privaria.aiii.screen.recorder.utils.Watchdog;
import com.privaria.aiii.screen.recorder.utils.thread.BackgroundExecutor;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;

public class RequestDrawOverlayPermissionActivity extends BaseActivity {
    /**
     * Holds the "from" string inside the "bundle" extra; it is null when either is missing, which
     * counts as a source other than the guide.
     */
    private String fromSource;
    private static final String KEY_SOURCE_LOCALVIDEOS_GUIDE = "guide";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readFromIntent();
        if (TextUtils.equals(fromSource, KEY_SOURCE_LOCALVIDEOS_GUIDE)) {
            handleOverlayPermission();
        } else {
            showOverlayDialog(this);
        }
        reportXiaomiOverlayShown();
    }

    private void readFromIntent() {
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if (bundle != null) {
                fromSource = bundle.getString("from");
            }
        }
    }

    /**
     * True only on API 23 and above when Build.MODEL contains the checked substring. Such devices
     * get the ACTION_MANAGE_OVERLAY_PERMISSION screen first and never start the guidance helper.
     */
    private boolean isRedmiDevice() {
        String model = Build.MODEL;
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && model != null && model.trim().contains("Redmi");
    }

    /**
     * Posts the guidance start 500 ms later on BackgroundExecutor using the application context,
     * because on the path without a result the activity finishes right after this is scheduled.
     */
    private void startMiuiGuidanceDelayed() {
        BackgroundExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                MiuiDrawOverlayAuthorizeGuidance.start(ScreenRecorderApplication.getInstance());
            }
        }, 500);
    }

    private void showMiuiGuidance() {
        if (!isRedmiDevice()) {
            startGuidanceMonitor();
            startMiuiGuidanceDelayed();
        }
    }

    /**
     * On timeout the guidance helper is stopped; onDestroy also stops the "Rdopa" watchdog.
     */
    private void startGuidanceMonitor() {
        Watchdog.start(this, "Rdopa", new Watchdog.Callback() {
            @Override
            public boolean onTimeout() {
                MiuiDrawOverlayAuthorizeGuidance.stop();
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both openOverlaySettings and startOverlaySettingsForResult use request code 12; any
        // other code only finishes the activity.
        if (requestCode == 12) {
            boolean hasPermission = false;
            // A reflection failure during the check is treated as permission not granted.
            try {
                hasPermission = ScreenUtils.canDrawOverlays(getApplicationContext());
            } catch (ReflectiveOperationException ignored) {
            }
            if (!hasPermission) {
                DrawOverlayReporter.report("no_grant_draw_overlay_permission");
                if (TextUtils.equals(fromSource, KEY_SOURCE_LOCALVIDEOS_GUIDE)) {
                    // The denial is recorded only while the guide is pending, but the guide source
                    // always returns to the local-videos tab.
                    if (PreferenceHelper.isGuidePending()) {
                        PreferenceHelper.setOverlayPermissionDenied(true);
                    }
                    HomeActivity.start(this.getApplicationContext(), "localVideos");
                }
            } else {
                MiuiDrawOverlayAuthorizeGuidance.stop();
                // After a grant, a pending guide returns to the local-videos tab; otherwise the
                // floating window is shown with the "launcher" source.
                if (PreferenceHelper.isGuidePending()) {
                    HomeActivity.start(this.getApplicationContext(), "localVideos");
                } else {
                    ScreenRecorderApplication.getInstance().showFloatingWindow(true, "launcher");
                }
                DrawOverlayReporter.report("grant_draw_overlay_permission");
                reportXiaomiOverlayGranted();
                if (TextUtils.equals(fromSource, KEY_SOURCE_LOCALVIDEOS_GUIDE)) {
                    ToastUtils.showText(getString(R.string.durec_enable_pop_window_restart_app, getString(R.string.app_name)));
                } else {
                    ToastUtils.showResource(R.string.durec_enable_pop_window_retry_feature);
                }
            }
        }
        // The activity finishes after any result, whether the permission was granted or not.
        this.finish();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a context that is not an
     * activity. A null bundle leaves fromSource null, which selects the dialog path.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, RequestDrawOverlayPermissionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtra("bundle", bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Two specific ROM names get their own message strings and every other ROM gets the generic
     * tip. The settings request runs in the dismiss listener, so both confirming and touching
     * outside lead on to handleOverlayPermission.
     */
    private void showOverlayDialog(Context context) {
        ConfirmDialog alertDialog = new ConfirmDialog(context);
        alertDialog.setTitleText((String) null);
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.durec_emoji_dialog, null);
        ImageView imageView = view.findViewById(R.id.emoji_icon);

        imageView.setImageResource(R.drawable.durec_emoji_smile);
        view.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        TextView tvMsg = view.findViewById(R.id.emoji_message);

        String appName = getString(R.string.app_name);
        String brand = RomManager.getInstance().getRomName();
        if (TextUtils.equals(brand, "xiaomi")) {
            tvMsg.setText(getString(R.string.durec_miui_alert_perm_msg, appName));
        } else if (TextUtils.equals(brand, "oppo")) {
            tvMsg.setText(getString(R.string.durec_turn_on_float_window_permission_prompt, appName));
        } else {
            tvMsg.setText(getString(R.string.durec_request_draw_overlay_permission_new_tip, appName));
        }
        alertDialog.setCustomView(view);
        alertDialog.setPositiveButton(R.string.durec_common_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DrawOverlayReporter.report("draw_overlay_ok");
                dialog.dismiss();
                reportXiaomiOverlayConfirmed();
            }
        });
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handleOverlayPermission();
            }
        });
        alertDialog.show();
        DrawOverlayReporter.report("draw_overlay_show");
    }


    private void handleOverlayPermission() {
        // On matching devices a successful start of the standard screen returns early, leaving the
        // activity open to receive the result.
        if (isRedmiDevice()) {
            if (openOverlaySettings()) {
                return;
            }
        }
        // Stay open only while a settings screen was started for result
        if (!startOverlaySettingsForResult()) {
            // Float-window settings are opened without a result, so this branch finishes at once
            // either way. If even that screen fails to open, the failure screen is shown and the
            // float-window preference is turned off.
            if (!openFloatWindowSettings()) {
                showPermissionFailure();
                PreferenceHelper.setFloatWindowEnabled(false);
                DrawOverlayReporter.report("draw_overlay_cannot_start");
            } else {
                // The guidance helper is started on both the finishing path and the waiting path
                // when the ROM name matches.
                if (TextUtils.equals(RomManager.getInstance().getRomName(), "xiaomi")) {
                    showMiuiGuidance();
                }
            }
            this.finish();
        } else {
            if (TextUtils.equals(RomManager.getInstance().getRomName(), "xiaomi")) {
                showMiuiGuidance();
            }
        }
    }

    /**
     * Targets this app's entry through a "package:" URI. Any exception, not only
     * ActivityNotFoundException, counts as failure, so the caller falls through to the next
     * option.
     */
    private boolean openOverlaySettings() {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        try {
            startActivityForResult(intent, 12);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Exceptions from the helper count as "not started", which sends handleOverlayPermission on to
     * the float-window fallback.
     */
    private boolean startOverlaySettingsForResult() {
        boolean started;
        try {
            started = ScreenUtils.startOverlaySettingsForResult(this, 12, getPackageName());
        } catch (Exception ignored) {
            started = false;
        }
        return started;
    }

    /**
     * Both exception kinds are reported with the same message and return false.
     */
    private boolean openFloatWindowSettings() {
        try {
            return ScreenUtils.startFloatWindowSettings(this, getPackageName());
        } catch (ActivityNotFoundException e) {
            DrawOverlayReporter.reportException("悬浮窗授权页面无法打开", e);
        } catch (Exception e) {
            DrawOverlayReporter.reportException("悬浮窗授权页面无法打开", e);
        }
        return false;
    }

    private void showPermissionFailure() {
        RequestPermissionFailureActivity.start(this, 2);
    }

    @Override
    protected void onDestroy() {
        // Pairs with Watchdog.start in startGuidanceMonitor and is called on every destroy,
        // including when no guidance watchdog was started.
        Watchdog.stop(this, "Rdopa");
        super.onDestroy();
        DrawOverlayReporter.log("request_overlay_activity_destroy");
    }

    /**
     * The three reporting methods share one rule: they report only on the matching ROM and only
     * with a non-empty source. The shown and confirmed events skip the guide source, while the
     * granted event records "guide" or "dialog" as its value.
     */
    private void reportXiaomiOverlayShown() {
        if (TextUtils.equals(RomManager.getInstance().getRomName(), "xiaomi")
                && !TextUtils.isEmpty(fromSource)) {
            if (!TextUtils.equals(fromSource, KEY_SOURCE_LOCALVIDEOS_GUIDE)) {
                ErrorReporter.reportEvent("record_details", "xiaomi_draw_overlay", null);
            }
        }
    }

    private void reportXiaomiOverlayGranted() {
        if (TextUtils.equals(RomManager.getInstance().getRomName(), "xiaomi")
                && !TextUtils.isEmpty(fromSource)) {
            if (TextUtils.equals(fromSource, KEY_SOURCE_LOCALVIDEOS_GUIDE)) {
                ErrorReporter.reportEvent("record_details", "xiaomi_draw_overlay_on", "guide");
            } else {
                ErrorReporter.reportEvent("record_details", "xiaomi_draw_overlay_on", "dialog");
            }
        }
    }

    private void reportXiaomiOverlayConfirmed() {
        if (TextUtils.equals(RomManager.getInstance().getRomName(), "xiaomi")
                && !TextUtils.isEmpty(fromSource)) {
            if (!TextUtils.equals(fromSource, KEY_SOURCE_LOCALVIDEOS_GUIDE)) {
                ErrorReporter.reportEvent("record_details", "xiaomi_draw_overlay_ok", null);
            }
        }
    }

    @Override
    public String getPageName() {
        return "requestDrawOverlayPermissionActivity";
    }

}
