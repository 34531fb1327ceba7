/*
 * Keeps each waiting callback in a static table under a rising request number, passes that number
 * to RequestActivity as its request code, and looks the callback up again when the system answers.
 * The activity checks every asked permission again rather than reading grantResults, so the answer
 * reflects the real grant state. The table lives only in this process, so a callback whose process
 * has ended is never called.
 */
package com.dravelor.fort.nite.videogame.videorecorder.module.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.dravelor.fort.nite.videogame.videorecorder.base.andpermission.PermissionConstants;

import java.util.Arrays;

/**
 * Asks for runtime permissions from any context: granted ones answer at once, others through a
 * see-through activity that shows the system prompt. A storage grant is broadcast locally as
 * action_storage_permission_granted.
 */
public class PermissionRequester {

    /** Told whether all the permissions were granted. */
    public interface Callback {
        void onResult(boolean granted);
    }

    private static final SparseArray<Callback> PENDING = new SparseArray<>();
    /**
     * Numbers start at 1, so the activity's fallback code of 0 matches no waiting callback.
     */
    private static int nextRequest = 1;

    public static void request(Context context, Callback callback, String source, String... permissions) {
        // With nothing to ask, the callback runs at once on the caller's thread and no activity
        // starts.
        if (PermissionChecker.hasPermission(context, permissions)) {
            callback.onResult(true);
            return;
        }
        int request = nextRequest++;
        PENDING.put(request, callback);
        // NEW_TASK lets a context that is not an activity, such as a service, open the prompt.
        context.startActivity(new Intent(context, RequestActivity.class)
                .putExtra("request", request)
                .putExtra("source", source)
                .putExtra("permissions", permissions)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Shows the system prompt and hands its answer to the waiting callback. */
    public static class RequestActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Asks only on first creation, so a re-created activity does not ask a second time.
            if (savedInstanceState == null) {
                requestPermissions(getIntent().getStringArrayExtra("permissions"), getIntent().getIntExtra("request", 0));
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = PermissionChecker.hasPermission(this, getIntent().getStringArrayExtra("permissions"));
            // Both storage permissions must be among those just asked; a request for only one of
            // them sends no broadcast.
            if (granted && Arrays.asList(permissions).containsAll(Arrays.asList(PermissionConstants.Group.STORAGE))) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_storage_permission_granted"));
            }
            Callback callback = PENDING.get(requestCode);
            PENDING.remove(requestCode);
            if (callback != null) {
                callback.onResult(granted);
            }
            finish();
        }
    }
}
