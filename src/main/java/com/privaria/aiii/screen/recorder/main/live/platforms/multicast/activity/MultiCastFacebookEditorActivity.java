/*
 * Plugs the Facebook title into the shared title editor: readTitle and writeTitle point the
 * inherited editing at MultiLiveInfo's Facebook title, and start launches this subclass with the
 * caller's request code.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.multicast.activity;

import android.app.Activity;

import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.config.MultiCastConfig;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.model.MultiLiveInfo;

/**
 * Edits the Facebook live title of the multicast session.
 */
public class MultiCastFacebookEditorActivity extends MultiCastTitleEditorActivity {

    public static void start(Activity activity, int requestCode, MultiCastConfig config) {
        start(activity, MultiCastFacebookEditorActivity.class, requestCode);
    }

    @Override
    protected String readTitle(MultiLiveInfo info) {
        // The text the editor starts from.
        return info.getFacebookTitle();
    }

    @Override
    protected void writeTitle(MultiLiveInfo info, String title) {
        // Stores the edited text back on the same model.
        info.setFacebookTitle(title);
    }

    @Override
    public String getPageName() {
        // A fixed name that identifies this screen.
        return "multicast_facebook_editor";
    }
}
