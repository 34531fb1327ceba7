package com.privaria.aiii.screen.recorder.main.settings.item;

/**
 * A row with a switch.
 */
public class SettingCheckItem extends SettingValueItem {
    /**
     * The state of the row's switch; false until it is set.
     */
    public boolean isChecked;
}
