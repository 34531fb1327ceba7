package com.privaria.aiii.screen.recorder.main.settings.item;

import android.view.View;

import com.privaria.aiii.screen.recorder.main.settings.SettingsHelper;

/**
 * A row of the settings list. Rows are found by identity, so equals is not overridden.
 * viewType: 1 item, 2 version item, 3 card, 4 section title.
 */
public class SettingItem {
    public int id;
    public int viewType = 1;
    public String title;
    public int icon;
    /** Highlights the row (a guide that was not opened yet). */
    public boolean enabled;
    public View.OnClickListener onClickListener;
    public SettingsHelper.Listener listener;

    /** A value row; its subtitle and hint can be updated. */
    public static SettingItem create(int id) {
        // A SettingValueItem, so setSubtitle and VersionViewHolder can cast it.
        SettingItem item = new SettingValueItem();
        item.id = id;
        return item;
    }

    /** A guide row, shown with a switch that is off until its permission is given. */
    public static SettingItem createGuide(int id) {
        // Also a SettingValueItem (through SettingCheckItem), so setSubtitle works on it too.
        SettingItem item = new SettingCheckItem();
        item.id = id;
        return item;
    }

    public SettingItem setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Only for items from create or createGuide; a plain new SettingItem throws ClassCastException
     * here.
     */
    public SettingItem setSubtitle(String subtitle) {
        ((SettingValueItem) this).subtitle = subtitle;
        return this;
    }

    public SettingItem setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public SettingItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public SettingItem setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }
}
