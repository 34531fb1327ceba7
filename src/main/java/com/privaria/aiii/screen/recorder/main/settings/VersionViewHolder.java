/*
 * Binds the version row of the settings list. The base holder fills the common parts, then the
 * right-hand view gets the item's hint text and the click is bound.
 */
package com.privaria.aiii.screen.recorder.main.settings;

import android.view.View;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.settings.item.SettingItem;
import com.privaria.aiii.screen.recorder.main.settings.item.SettingValueItem;

/**
 * The version row: its title and, on the right, the installed version.
 */
public class VersionViewHolder extends SettingViewHolder {
    private final TextView hintView;

    public VersionViewHolder(View itemView) {
        super(itemView);
        hintView = itemView.findViewById(R.id.setting_hint);
    }

    @Override
    public void bind(SettingItem item) {
        super.bind(item);
        // The cast needs a SettingValueItem, which SettingItem.create returns; any other
        // SettingItem throws ClassCastException here.
        hintView.setText(((SettingValueItem) item).hint);
        bindClick(item);
    }
}
