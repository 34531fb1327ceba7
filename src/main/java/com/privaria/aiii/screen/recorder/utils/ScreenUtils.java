package com.privaria.aiii.screen.recorder.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.privaria.aiii.screen.recorder.main.notification.record.RecordNotification;

/**
 * Screen size helpers, the notification shade and windows over other apps.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounded to the nearest pixel. For example, 10dp at density 2.625 is 26.25, so 26 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getStatusBarHeight(Context context) {
        // The platform dimen is looked up by name, and 0 is returned where it does not exist.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getDisplayHeight(Context context) {
        return getScreenHeight(context);
    }

    public static void collapseStatusBar(Context context) {
        RecordNotification.closeStatusBar();
    }

    /** Whether the app may draw over other apps; before Android 6.0 the hidden app-op says so. */
    public static boolean canDrawOverlays(Context context) throws ReflectiveOperationException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6.0 the public check answers.
            return Settings.canDrawOverlays(context);
        }
        AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // The hidden checkOp is reached by reflection, and its failures reach the caller. Outside
        // a binder call, getCallingUid is the app's own uid.
        Object mode = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class)
                .invoke(ops, 24 /* OP_SYSTEM_ALERT_WINDOW */, Binder.getCallingUid(), context.getPackageName());
        // Only MODE_ALLOWED counts; every other mode means no.
        return (Integer) mode == AppOpsManager.MODE_ALLOWED;
    }

    /** Opens the system's draw-over-apps screen for a result; false where the system has none. */
    public static boolean startOverlaySettingsForResult(Activity activity, int requestCode, String pkg) {
        // The system offers no such screen before Android 6.0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        // The outcome arrives in the activity's onActivityResult under requestCode.
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.fromParts("package", pkg, null)), requestCode);
        return true;
    }

    /** Opens the app's settings, where older systems keep the floating-window switch. */
    public static boolean startFloatWindowSettings(Activity activity, String pkg) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkg, null)));
        // This always returns true. A missing settings page throws instead.
        return true;
    }

    /** Shows the layout in a window over other apps; null when the app may not draw over them. */
    public static View addOverlay(Context context, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        // The view is shown in the top end corner with no offset, at wrap size and not focusable.
        return addOverlay(context, view, Gravity.TOP | Gravity.END, 0) ? view : null;
    }

    /** Shows the view over other apps at the gravity and y offset; false when the app may not. */
    public static boolean addOverlay(Context context, View view, int gravity, int y) {
        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath.
        return addOverlay(context, view, gravity, y, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /** Shows the view over other apps in a window of the size (both sides) and flags; false when the app may not. */
    public static boolean addOverlay(Context context, View view, int gravity, int y, int size, int flags) {
        // Below Android 6.0 nothing is checked here, and the window is added directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            return false;
        }
        // From Android 8.0 overlays must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE is used before
        // that. TRANSLUCENT allows see-through parts.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                flags, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        // y is measured from the edge that gravity picks.
        params.y = y;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
        return true;
    }

    public static void removeOverlay(Context context, View view) {
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
    }
}
