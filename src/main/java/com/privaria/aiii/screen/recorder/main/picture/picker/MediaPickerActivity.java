/*
 * onCreate sets up a list of file names, asks for the read permission the API level needs, and
 * loads the media store rows once the permission is held. paths and the adapter are filled in
 * step, so a tapped row's position indexes the matching path. Each tap appends to picked, and when
 * the count reaches max_count the whole list is returned under MediaPicker.SELECTED_MEDIAS and the
 * screen closes. If the permission is refused, the list stays empty.
 */
package com.privaria.aiii.screen.recorder.main.picture.picker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;
import com.privaria.aiii.screen.recorder.TitleBar;
import com.privaria.aiii.screen.recorder.main.picture.picker.model.PickedMedia;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's videos (or pictures), newest first; taps pick them, and the picker returns
 * once max count are picked.
 */
public class MediaPickerActivity extends BaseActivity {
    /**
     * Runs parallel to the adapter's rows: index i here is the full path of row i.
     */
    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * The same path can be added more than once, because a tap is not checked against earlier
     * picks.
     */
    private final ArrayList<PickedMedia> picked = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_media_picker_activity);
        TitleBar.forActivity(this).setBackListener(this::finish);
        ((TextView) findViewById(R.id.durec_title)).setText(getIntent().getStringExtra("title"));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.durec_media_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> pick(paths.get(position)));
        // From Android 13 (TIRAMISU), reading shared media uses per-type permissions; earlier
        // versions use READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? (isVideo() ? Manifest.permission.READ_MEDIA_VIDEO
                : Manifest.permission.READ_MEDIA_IMAGES) : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Below M, permissions are granted at install time, so the list loads directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, 1);
        } else {
            load();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is cancelled, or a denial leaves the list
        // empty with no message shown.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            load();
        }
    }

    private boolean isVideo() {
        // A missing extra counts as 0, so videos are the default.
        return getIntent().getIntExtra("media_type", 0) == 0;
    }

    private void load() {
        Uri uri = isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose DATA is null or whose file no longer exists are skipped in both
                // lists, so paths and the adapter stay the same length.
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                    adapter.add(new File(path).getName());
                }
            }
        }
    }

    private void pick(String path) {
        picked.add(new PickedMedia(path));
        // With the default of 1, the first tap returns the result; a max_count of 0 or less also
        // returns on the first tap, since the size is then already at least the max.
        if (picked.size() >= getIntent().getIntExtra("max_count", 1)) {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(MediaPicker.SELECTED_MEDIAS, picked));
            finish();
        }
    }

    @Override
    public String getPageName() {
        return "mediaPicker";
    }
}
