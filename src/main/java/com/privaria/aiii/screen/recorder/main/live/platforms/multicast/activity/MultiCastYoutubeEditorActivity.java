/*
 * YouTube version of the multicast title editor: its read and write go to the YouTube title, and
 * it reports its page name as multicast_youtube_editor.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.multicast.activity;

import android.app.Activity;

import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.config.MultiCastConfig;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.model.MultiLiveInfo;

/**
 * Edits the Youtube live title of the multicast session.
 */
public class MultiCastYoutubeEditorActivity extends MultiCastTitleEditorActivity {

    /**
     * Opens the shared editor for a result. The Intent carries no extras, since onCreate fetches
     * the config itself through LiveManager.
     */
    public static void start(Activity activity, int requestCode, MultiCastConfig config) {
        start(activity, MultiCastYoutubeEditorActivity.class, requestCode);
    }

    @Override
    protected String readTitle(MultiLiveInfo info) {
        return info.getYoutubeTitle();
    }

    @Override
    protected void writeTitle(MultiLiveInfo info, String title) {
        info.setYoutubeTitle(title);
    }

    @Override
    public String getPageName() {
        return "multicast_youtube_editor";
    }
}
