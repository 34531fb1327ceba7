/*
 * Binds the plain settings row. After the base title, it colors the title by enabled and shows the
 * icon for a nonzero id. Subtitle and hint appear only for value items with nonempty text. Rows
 * that are not switches, and switch rows with their own click listener, use the shared click
 * binding. Other switch rows get a handler that asks the listener first, then flips the item's
 * stored state and the switch together and reports the result.
 */
package com.privaria.aiii.screen.recorder.main.settings;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.settings.item.SettingCheckItem;
import com.privaria.aiii.screen.recorder.main.settings.item.SettingItem;
import com.privaria.aiii.screen.recorder.main.settings.item.SettingValueItem;
import com.privaria.aiii.screen.recorder.ui.DuSwitchButton;

/**
 * The plain row: icon, title, subtitle, hint, and a switch for switch rows. A tap on a switch row
 * asks the listener whether to block the change, then flips the switch and reports the new state.
 */
public class SettingItemViewHolder extends SettingViewHolder {
    private final ImageView iconView;
    private final TextView subtitleView;
    private final TextView hintView;
    private final DuSwitchButton switchView;

    public SettingItemViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.setting_icon);
        subtitleView = itemView.findViewById(R.id.setting_subtitle);
        hintView = itemView.findViewById(R.id.setting_hint);
        switchView = itemView.findViewById(R.id.setting_switch);
    }

    @Override
    public void bind(final SettingItem item) {
        super.bind(item);
        // Enabled rows use durec_primary and all others durec_text.
        titleView.setTextColor(itemView.getResources().getColor(item.enabled ? R.color.durec_primary : R.color.durec_text));
        iconView.setVisibility(item.icon != 0 ? View.VISIBLE : View.GONE);
        if (item.icon != 0) {
            iconView.setImageResource(item.icon);
        }
        // Items that are not value items pass null, which hides both lines through setText.
        SettingValueItem value = item instanceof SettingValueItem ? (SettingValueItem) item : null;
        setText(subtitleView, value == null ? null : value.subtitle);
        setText(hintView, value == null ? null : value.hint);
        boolean isSwitch = item instanceof SettingCheckItem;
        switchView.setVisibility(isSwitch ? View.VISIBLE : View.GONE);
        // A switch row with its own onClickListener only shows the stored state. The toggle logic
        // below is skipped and the tap goes to that listener.
        if (!isSwitch || item.onClickListener != null) {
            if (isSwitch) {
                switchView.setChecked(((SettingCheckItem) item).isChecked);
            }
            bindClick(item);
            return;
        }
        final SettingCheckItem check = (SettingCheckItem) item;
        switchView.setChecked(check.isChecked);
        // These rows need item.listener set. shouldBlockToggle gets the state before the tap, and
        // true leaves everything unchanged. Otherwise a checked row becomes unchecked in both the
        // item and the switch, and onItemToggle receives false.
        itemView.setOnClickListener(v -> {
            if (item.listener.shouldBlockToggle(item.id, check.isChecked)) {
                return;
            }
            check.isChecked = !check.isChecked;
            switchView.setChecked(check.isChecked);
            item.listener.onItemToggle(item.id, check.isChecked);
        });
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the view, so an unused line takes no space.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
