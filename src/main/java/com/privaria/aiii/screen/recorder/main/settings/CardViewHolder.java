/*
 * Binds a card row. The base bind sets the title, then the icon is shown only for a nonzero
 * resource id, and the shared click binding is attached.
 */
package com.privaria.aiii.screen.recorder.main.settings;

import android.view.View;
import android.widget.ImageView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.settings.item.SettingItem;

/**
 * A highlighted card row: icon and title.
 */
public class CardViewHolder extends SettingViewHolder {
    private final ImageView iconView;

    public CardViewHolder(View itemView) {
        super(itemView);
        iconView = itemView.findViewById(R.id.setting_icon);
    }

    @Override
    public void bind(SettingItem item) {
        super.bind(item);
        // An icon of 0 means none, and the view is hidden so a recycled row's old image does not
        // show.
        iconView.setVisibility(item.icon != 0 ? View.VISIBLE : View.GONE);
        if (item.icon != 0) {
            iconView.setImageResource(item.icon);
        }
        bindClick(item);
    }
}
