package com.privaria.aiii.screen.recorder.main.settings;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.settings.item.SettingItem;

/**
 * Holder of a section title row; the other row holders extend it.
 */
public class SettingViewHolder extends RecyclerView.ViewHolder {
    protected final TextView titleView;

    public SettingViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.setting_title);
    }

    /**
     * Subclasses call this first so every row gets its title.
     */
    public void bind(SettingItem item) {
        titleView.setText(item.title);
    }

    /** A click runs the row's own listener if it has one, else the list's listener. */
    protected void bindClick(final SettingItem item) {
        // If a row has neither its own listener nor the list's, a tap does nothing.
        itemView.setOnClickListener(v -> {
            if (item.onClickListener != null) {
                item.onClickListener.onClick(v);
            } else if (item.listener != null) {
                item.listener.onItemClick(item.id);
            }
        });
    }
}
