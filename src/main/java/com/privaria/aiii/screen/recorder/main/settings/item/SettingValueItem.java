package com.privaria.aiii.screen.recorder.main.settings.item;

/**
 * A row that shows a value: the subtitle under its title and a hint below.
 */
public class SettingValueItem extends SettingItem {
    public String subtitle;
    /**
     * Shown on the right of the version row.
     */
    public String hint;
}
