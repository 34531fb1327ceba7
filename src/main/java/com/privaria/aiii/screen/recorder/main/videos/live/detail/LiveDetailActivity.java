package com.privaria.aiii.screen.recorder.main.videos.live.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.privaria.aiii.screen.recorder.main.videos.live.model.LiveVideoInfo;

/** The live or replay detail page of a LiveVideoInfo (extra "liveInfo"); it shows the title. */
public class LiveDetailActivity extends Activity {

    /**
     * A requestCode of -1 always means a plain start.
     */
    public static void start(Context context, Bundle params) {
        start(context, params, -1);
    }

    /** A requestCode of 0 or more starts it for a result, when the context is an activity. */
    public static void start(Context context, Bundle params, int requestCode) {
        Intent intent = new Intent(context, LiveDetailActivity.class).putExtras(params);
        // Only an Activity can start for a result. Any other context falls back to a plain start
        // and drops the requestCode.
        if (context instanceof Activity && requestCode >= 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra "liveInfo" is missing; the title is then left empty.
        LiveVideoInfo info = getIntent().getParcelableExtra("liveInfo");
        TextView title = new TextView(this);
        title.setText(info == null ? null : info.title);
        setContentView(title);
    }
}
