/*
 * Twitch version of the multicast title editor: its read and write go to the Twitch title, and it
 * reports its page name as multicast_twitch_editor.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.multicast.activity;

import android.app.Activity;

import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.config.MultiCastConfig;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.model.MultiLiveInfo;

/**
 * Edits the Twitch live title of the multicast session.
 */
public class MultiCastTwitchEditorActivity extends MultiCastTitleEditorActivity {

    /**
     * Opens the shared editor for a result. The Intent carries no extras, since onCreate fetches
     * the config itself through LiveManager.
     */
    public static void start(Activity activity, int requestCode, MultiCastConfig config) {
        start(activity, MultiCastTwitchEditorActivity.class, requestCode);
    }

    @Override
    protected String readTitle(MultiLiveInfo info) {
        return info.getTwitchTitle();
    }

    @Override
    protected void writeTitle(MultiLiveInfo info, String title) {
        info.setTwitchTitle(title);
    }

    @Override
    public String getPageName() {
        return "multicast_twitch_editor";
    }
}
