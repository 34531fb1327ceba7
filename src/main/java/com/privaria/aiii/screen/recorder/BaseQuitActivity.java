/*
 * Lets every activity that extends this class close itself when an app-local quit broadcast
 * arrives. Each instance registers one receiver in onCreate and removes it in onDestroy. The
 * static senders post intents through LocalBroadcastManager, and the receiver compares the
 * intent's "key_affinity" extra with the subclass's getAffinity(). Include-quit closes matching
 * activities, exclude-quit closes the others, and quit-all closes every registered one.
 */
package com.privaria.aiii.screen.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;

public abstract class BaseQuitActivity extends BaseActivity {

    /**
     * Affinities are compared with TextUtils.equals, which counts two nulls as equal, so an
     * include-quit sent with a null affinity finishes activities whose getAffinity() returns null.
     */
    private BroadcastReceiver quitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String affinity = intent.getStringExtra("key_affinity");
            String action = intent.getAction();
            if ("com.dravelor.fort.nite.videogame.videorecorder.action.QUIT_EXCLUDE_ACTIVITY".equals(action)) {
                // Exclude-quit keeps only the sender's group: every registered activity with a
                // different affinity finishes.
                if (!TextUtils.equals(affinity, getAffinity())) {
                    finish();
                }
            } else if ("com.dravelor.fort.nite.videogame.videorecorder.action.QUIT_INCLUDE_ACTIVITY"
                    .equals(action)) {
                if (TextUtils.equals(affinity, getAffinity())) {
                    finish();
                }
            } else if (TextUtils.equals(action,
                    "com.dravelor.fort.nite.videogame.videorecorder.action.QUIT_ALL_INCLUDE_ACTIVITY")) {
                // Quit-all ignores the affinity extra entirely.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dravelor.fort.nite.videogame.videorecorder.action.QUIT_EXCLUDE_ACTIVITY");
        intentFilter.addAction("com.dravelor.fort.nite.videogame.videorecorder.action.QUIT_INCLUDE_ACTIVITY");
        intentFilter.addAction("com.dravelor.fort.nite.videogame.videorecorder.action.QUIT_ALL_INCLUDE_ACTIVITY");
        // Registration here must stay paired with the unregister in onDestroy, or finished
        // activities would keep receiving quits.
        LocalBroadcastManager.getInstance(this).registerReceiver(quitReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(quitReceiver);
    }

    /**
     * Activities meant to close together must return the same string here.
     */
    protected abstract String getAffinity();

    /**
     * Finishes the activities whose affinity equals the given one.
     */
    public static void sendQuitInclude(String affinity) {
        // The context comes from ScreenRecorderApplication, so callers need none of their own.
        Context appContext = ScreenRecorderApplication.getAppContext();
        Intent intent = new Intent("com.dravelor.fort.nite.videogame.videorecorder.action.QUIT_INCLUDE_ACTIVITY");
        intent.putExtra("key_affinity", affinity);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    public static void sendQuitAll(Context context) {
        Intent intent = new Intent("com.dravelor.fort.nite.videogame.videorecorder.action.QUIT_ALL_INCLUDE_ACTIVITY");
        // The application context reaches the same process-wide manager that the receivers
        // registered with.
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }
}
