/*
 * Shows one platform's multicast title in a text box and saves it back, with each subclass
 * choosing the title through readTitle and writeTitle. onCreate takes the MultiLiveInfo of the
 * MULTICAST live's config from LiveManager and fills the box from readTitle. Save trims the text,
 * writes it with writeTitle and finishes with RESULT_OK.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.multicast.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.BaseQuitActivity;
import com.privaria.aiii.screen.recorder.TitleBar;
import com.privaria.aiii.screen.recorder.main.live.common.LiveManager;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.config.MultiCastConfig;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.model.MultiLiveInfo;

/**
 * Edits one platform's live title in the current multicast session; saving answers RESULT_OK.
 */
public abstract class MultiCastTitleEditorActivity extends BaseQuitActivity {
    private EditText titleEdit;
    /**
     * This is the config's own object, so a save changes the title in place and the caller gets
     * nothing back but the result code.
     */
    private MultiLiveInfo liveInfo;

    static void start(Activity activity, Class<?> editor, int requestCode) {
        activity.startActivityForResult(new Intent(activity, editor), requestCode);
    }

    protected abstract String readTitle(MultiLiveInfo info);

    protected abstract void writeTitle(MultiLiveInfo info, String title);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_multicast_title_editor);
        liveInfo = ((MultiCastConfig) LiveManager.getLive(LiveManager.LiveType.MULTICAST)).liveInfo;
        // Leaving through the title bar's back finishes without setResult, so the caller sees
        // RESULT_CANCELED and the title is left as it was.
        TitleBar.forActivity(this).setTitle(R.string.durec_live_title).setBackListener(this::finish);
        titleEdit = findViewById(R.id.multicast_title_edit);
        titleEdit.setText(readTitle(liveInfo));
        findViewById(R.id.multicast_title_save).setOnClickListener(v -> {
            writeTitle(liveInfo, titleEdit.getText().toString().trim());
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    protected String getAffinity() {
        return "multicast";
    }
}
