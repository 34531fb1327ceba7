/*
 * Wraps the authorization intent in an intent for this screen, launches it once for a result, and
 * closes as soon as any result comes back.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Runs the intent by which Google asks the user to grant YouTube access, then closes.
 */
public class YoutubeAuthorizationActivity extends Activity {

    public static void start(Context context, Intent authIntent, String from) {
        Intent intent = new Intent(context, YoutubeAuthorizationActivity.class);
        intent.putExtra("auth_intent", authIntent);
        intent.putExtra("from", from);
        // A non-activity context has no task of its own to start into, so NEW_TASK is needed
        // there; an activity context keeps this screen in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent authIntent = getIntent().getParcelableExtra("auth_intent");
        if (authIntent == null) {
            finish();
        } else if (savedInstanceState == null) {
            startActivityForResult(authIntent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
