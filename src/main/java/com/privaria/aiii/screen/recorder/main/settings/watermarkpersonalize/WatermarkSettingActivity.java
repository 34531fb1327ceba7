/*
 * Edits one stored watermark, the record or the live one, chosen by the type extra. onCreate loads
 * the params, sizes a preview box to 16:9 in the recording's orientation, and adds a watermark
 * view given that same params object. The text field below passes each edit to that view. The
 * params are saved through the callback given to the view, and again in onPause.
 */
package com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravelor.app.screen.recorder.main.settings.watermarkpersonalize.view.WatermarkTextView;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;
import com.privaria.aiii.screen.recorder.main.settings.watermarkpersonalize.model.WatermarkParams;

/**
 * Personalises the watermark of recordings or of live streams: its text is typed below a preview
 * box in the recording's shape, and it is dragged to its place in the box. It is kept on pause.
 */
public class WatermarkSettingActivity extends BaseActivity {
    private String type;
    /**
     * The same object is passed to the watermark view and saved in onPause.
     */
    private WatermarkParams params;

    public static void startForRecord(Context context) {
        start(context, WatermarkSettings.TYPE_RECORD);
    }

    public static void startForLive(Context context) {
        start(context, WatermarkSettings.TYPE_LIVE);
    }

    private static void start(Context context, String type) {
        // NEW_TASK lets startForRecord and startForLive be called with a non-activity context.
        context.startActivity(new Intent(context, WatermarkSettingActivity.class).putExtra("type", type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_watermark_setting_activity);
        // Null when the extra is missing; the title then falls back to the record one, since only
        // TYPE_LIVE picks the live title.
        type = getIntent().getStringExtra("type");
        boolean live = WatermarkSettings.TYPE_LIVE.equals(type);
        ((TextView) findViewById(R.id.watermark_setting_title)).setText(live
                ? R.string.durec_setting_watermark_live : R.string.durec_setting_watermark_record);
        params = WatermarkSettings.load(this, type);

        FrameLayout box = findViewById(R.id.watermark_preview);
        int longSide = getResources().getDimensionPixelSize(R.dimen.durec_watermark_preview_long);
        // Integer math that multiplies first to keep precision; a 320 px long side gives 320 * 9 /
        // 16 = 180 px.
        int shortSide = longSide * 9 / 16;
        ViewGroup.LayoutParams size = box.getLayoutParams();
        // Landscape recordings get a wide box and other orientations a tall one.
        size.width = WatermarkSettings.isLandscape() ? longSide : shortSide;
        size.height = WatermarkSettings.isLandscape() ? shortSide : longSide;
        // The params are saved each time the view calls this callback, in addition to the save in
        // onPause.
        final WatermarkTextView watermark = new WatermarkTextView(this, params, view -> WatermarkSettings.save(this, type, params));
        watermark.setText(params.text);
        box.addView(watermark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The box is measured after the watermark on the first pass; measure again at its size.
        box.post(watermark::requestLayout);

        EditText text = findViewById(R.id.watermark_text);
        text.setText(params.text);
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit goes to the preview view as it is typed.
                watermark.setText(s.toString());
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This save runs whenever the page leaves the foreground, not only when the view's
        // callback fires.
        WatermarkSettings.save(this, type, params);
    }

    @Override
    public String getPageName() {
        return "WatermarkSettingActivity";
    }
}
