/*
 * Inflates the header layout and forwards clicks on the subscribe and donate buttons to one
 * optional listener. setChannelInfo loads the avatar and fills every field. updateChannelInfo and
 * updateDonateInfo refresh only their part, so a changed subscription or donation state can be
 * shown without reloading the image. Each button's visibility comes from the channel data.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.channel;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.ImageLoader;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.videos.live.model.DonateInfo;
import com.privaria.aiii.screen.recorder.main.videos.live.model.LiveChannelInfo;

/**
 * The channel page's header: avatar, name, subscriber count, a subscribe button and, once the
 * channel has a donation page, a donate button.
 */
public class ChannelInfoView extends LinearLayout {

    public interface ButtonClickListener {
        void onSubscribeClick();

        void onDonateClick();
    }

    private final ImageView avatar;
    private final TextView name;
    private final TextView subscribers;
    private final TextView subscribe;
    private final TextView donate;
    /**
     * May stay null; until a listener is set, button clicks are dropped.
     */
    private ButtonClickListener listener;

    public ChannelInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.durec_channel_info_view, this);
        avatar = findViewById(R.id.channel_info_avatar);
        name = findViewById(R.id.channel_info_name);
        subscribers = findViewById(R.id.channel_info_subscribers);
        subscribe = findViewById(R.id.channel_info_subscribe);
        donate = findViewById(R.id.channel_info_donate);
        // The listener field is read at click time, so a listener set after construction still
        // receives clicks.
        subscribe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSubscribeClick();
                }
            }
        });
        donate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDonateClick();
                }
            }
        });
    }

    /**
     * Loads the avatar, with a placeholder and error image, then fills the rest of the header with
     * the same methods used for partial refreshes.
     */
    public void setChannelInfo(LiveChannelInfo info) {
        ImageLoader.with(getContext()).load(info.avatarUrl)
                .placeholder(R.drawable.durec_live_default_icon_big)
                .error(R.drawable.durec_live_default_icon_big)
                .into(avatar);
        updateChannelInfo(info);
        updateDonateInfo(info.donateInfo);
    }

    public void updateChannelInfo(LiveChannelInfo info) {
        name.setText(info.channelName);
        // An unavailable channel hides the count, but the text below is still set.
        subscribers.setVisibility(info.unavailable ? GONE : VISIBLE);
        // The count is formatted plainly with String.valueOf, so 1200 shows as 1200 with no
        // grouping.
        subscribers.setText(getContext().getString(R.string.durec_channel_subscribers, String.valueOf(info.subscriberCount)));
        subscribe.setVisibility(info.hideSubscribe ? GONE : VISIBLE);
        // The label follows the subscribed state: subscribed or subscribe.
        subscribe.setText(info.subscribed ? R.string.durec_common_subscribed : R.string.durec_common_subscribe);
    }

    public void updateDonateInfo(DonateInfo info) {
        // The button appears only when donation info exists and has a non-empty URL; null info
        // hides it.
        donate.setVisibility(info == null || TextUtils.isEmpty(info.url) ? GONE : VISIBLE);
    }

    public void setOnButtonClickListener(ButtonClickListener listener) {
        // Replaces any earlier listener; passing null stops click forwarding.
        this.listener = listener;
    }
}
