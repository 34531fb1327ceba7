/*
 * Binds one live or recorded video card in a feed list: thumbnail, channel avatar, title, user and
 * game names, and the live and broadcaster badges. Tapping the thumbnail logs the click with the
 * row position saved during bind, then opens the detail screen directly or first shows a
 * mobile-data warning dialog. Tapping the avatar opens the channel's video list. setSource must be
 * called before bind for a source of 1 to register the video with the launcher; the source also
 * decides the click label and the request code.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.feed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;
import com.privaria.aiii.screen.recorder.main.report.RecordEventTracker;
import com.privaria.aiii.screen.recorder.main.videos.live.LiveVideoLauncher;
import com.privaria.aiii.screen.recorder.main.videos.live.model.LiveVideoInfo;
import com.privaria.aiii.screen.recorder.main.videos.live.channel.ChannelVideosActivity;
import com.privaria.aiii.screen.recorder.main.videos.live.detail.LiveDetailActivity;
import com.privaria.aiii.screen.recorder.main.videos.live.stats.LiveStats;
import com.privaria.aiii.screen.recorder.ui.ConfirmDialog;
import com.privaria.aiii.screen.recorder.utils.Logger;
import com.privaria.aiii.screen.recorder.utils.NetworkUtils;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;
import com.dravelor.fort.nite.videogame.videorecorder.ImageLoader;
import com.dravelor.fort.nite.videogame.videorecorder.R;

public class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView thumbnail;
    private ViewGroup livingIcon;
    private TextView userNameView;
    private TextView titleView;
    private TextView gameNameView;
    private ImageView broadcasterIcon;
    private ImageView avatar;
    private LiveVideoInfo video;

    private Context context;

    /**
     * The dialog is created on the first warning and reused for later warnings from this holder.
     */
    private ConfirmDialog dialog;
    private static boolean warnOnMobile = true;

    // 0 means the streamer page; other values are tracked as feed.
    private int source = -1;

    /**
     * Inflates the feed item layout without attaching it, so the RecyclerView handles attachment.
     */
    public static FeedViewHolder create(ViewGroup parent) {
        return new FeedViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.durec_live_video_feed_item, parent, false));
    }

    public FeedViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        thumbnail = itemView.findViewById(R.id.live_video_feed_thumbnail);
        thumbnail.setOnClickListener(this);
        // The thumbnail fills the screen width minus the item margin, at a 16:9 ratio. Multiplying
        // before dividing keeps integer precision; for example, width 1080 and margin 32 give 1048
        // by 589.
        int w = ScreenUtils.getScreenWidth(context) -
                context.getResources().getDimensionPixelOffset(R.dimen.durec_local_video_item_margin);
        int h = w * 9/16;
        thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
        livingIcon = itemView.findViewById(R.id.live_video_feed_living_icon);
        userNameView = itemView.findViewById(R.id.live_video_feed_user_name);
        this.avatar = itemView.findViewById(R.id.live_video_feed_avatar);
        avatar.setOnClickListener(this);
        titleView = itemView.findViewById(R.id.live_video_feed_title);
        gameNameView = itemView.findViewById(R.id.live_video_feed_game_name);
        broadcasterIcon = itemView.findViewById(R.id.live_video_feed_live_broadcaster_icon);
    }

    /**
     * Set at the start of each bind. The load callbacks read this field rather than a copy, so
     * they measure from the most recent bind.
     */
    private long loadStartTime;

    public void bind(final LiveVideoInfo info, int position) {
        video = info;
        livingIcon.setVisibility(info.isLive ? View.VISIBLE : View.GONE);
        // INVISIBLE is used instead of GONE, so the badge keeps its space in the layout.
        broadcasterIcon.setVisibility(!isBroadcaster(info.channel.userIdentity) ? View.INVISIBLE : View.VISIBLE);
        loadStartTime = System.currentTimeMillis();
        ImageLoader.with(context).asBitmap().load(info.thumbnailUrl)
                .listener(new RequestListener<Bitmap>() {
                    // Returning false lets Glide go on to place the bitmap or the error drawable
                    // on the target. Failure and success report the same load-time metric.
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target,
                                               boolean isFirstResource) {
                        LiveStats.reportThumbnailLoadTime(System.currentTimeMillis()-loadStartTime);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target,
                                       DataSource dataSource, boolean isFirstResource) {
                        LiveStats.reportThumbnailLoadTime(System.currentTimeMillis()-loadStartTime);
                        return false;
                    }
                })
                .placeholder(R.drawable.durec_live_video_feed_placeholder)
                .error(R.drawable.durec_live_video_feed_placeholder)
                .into(thumbnail);
        ImageLoader.with(context).asBitmap().load(info.channel.avatarUrl)
                .placeholder(R.drawable.durec_live_default_icon_big)
                .error(R.drawable.durec_live_default_icon_big)
                .into(avatar);
        titleView.setText(info.title);
        userNameView.setText(info.channel.userName);
        gameNameView.setText(info.channel.gameName);
        // The row position is stored on the thumbnail so that onClick can add it to the click
        // label.
        thumbnail.setTag(R.id.live_video_feed_click_position, position);
        if (source == 1) {
            LiveVideoLauncher.register(video);
        }
    }

    private boolean isBroadcaster(int userIdentity) {
        // Any identity from 200 to 299 is a broadcaster; integer division maps all of them to 2.
        return userIdentity/100 == 2;
    }

    /**
     * Returns this so the call can be chained with setSource after create.
     */
    public FeedViewHolder setAvatarEnabled(boolean enabled) {
        avatar.setEnabled(enabled);
        return this;
    }

    public FeedViewHolder setSource(int source) {
        this.source = source;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v == thumbnail) {
            // video is set only in bind, so this check also ensures the position tag exists before
            // it is cast below.
            if (video == null) {
                return;
            }
            int position = (int) thumbnail.getTag(R.id.live_video_feed_click_position);
            trackClick(video, position, source);
            // The click is tracked on both paths. The warning appears only while warnOnMobile is
            // set and the device is connected over mobile data; otherwise the detail screen opens
            // directly.
            if (isOnMobileData(context) && warnOnMobile) {
                showMobileWarning(context);
            } else {
                openLiveDetail();
            }
        } else if (v == avatar) {
            openChannel();
        }
    }

    /**
     * Builds a label joined by underscores and reports it, then reports the same fields as
     * separate values to the event tracker. For example, language en, channel c, a live video,
     * user u, position 3 and source 1 give en_c_live_u_3_feed.
     */
    private void trackClick(LiveVideoInfo video, int position, int source) {
        // 统计串依次是语言、channel名字、直播or录播、主播名字、缩略图位置、入口来源
        Context context = ScreenRecorderApplication.getAppContext();
        String lang = context.getResources().getString(R.string.durec_current_language);
        StringBuilder label = new StringBuilder();
        label.append(lang).append("_");
        label.append(video.channel.channelName).append("_");
        if(video.isLive) {
            label.append("live");
        } else {
            label.append("video");
        }
        label.append("_")
                .append(video.channel.userName)
                .append("_")
                .append(position);
        if (source == 0) {
            label.append("_").append("streamer");
        } else {
            label.append("_").append("feed");
        }
        LiveStats.reportFeedClick(label.toString());

        RecordEventTracker.reportLiveVideoClick(video.id, lang, video.channel.channelName, video.isLive, video.channel.userName);

    }

    private void openLiveDetail() {
        Bundle param = new Bundle();
        param.putParcelable("liveInfo", video);
        int requestCode = (source == 0 ? 10 : -1);
        LiveDetailActivity.start(context, param, requestCode);
    }

    private void openChannel() {
        ChannelVideosActivity.start(context, video.channel, video.id);
    }

    private boolean isOnMobileData(Context context) {
        // network type 4 is mobile data
        return NetworkUtils.isConnected(context, true)
                && NetworkUtils.getNetworkType(context) == 4;
    }

    private void showMobileWarning(Context context) {
        if (dialog == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.durec_emoji_dialog, null);
            ImageView imageView = view.findViewById(R.id.emoji_icon);
            TextView titleView = view.findViewById(R.id.emoji_title);
            TextView messageView = view.findViewById(R.id.emoji_message);
            // The emoji dialog layout is reused with its title hidden, so it shows only the
            // warning icon and the mobile-data message.
            titleView.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.durec_emoji_dialog_warn);
            messageView.setText(R.string.durec_mobile_network_watch_video_prompt);
            dialog = new ConfirmDialog.ConfirmDialogBuilder(context)
                    .setView(view)
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling only logs; the detail screen is not opened.
                            Logger.d("lvvdhldr", "cancel......");
                        }
                    })
                    .setPositiveButton(R.string.durec_common_watch, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.d("lvvdhldr", "positive click......");
                            // warnOnMobile is static, so clearing it here means that later
                            // thumbnail taps in any holder skip this dialog.
                            warnOnMobile = false;
                            openLiveDetail();
                            // The listener's dialog parameter shadows the field of the same name,
                            // so the holder's field is reached explicitly in order to dismiss it.
                            FeedViewHolder.this.dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.durec_common_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.d("lvvdhldr", "Negative click......");
                            FeedViewHolder.this.dialog.dismiss();
                        }
                    })
                    .create();
        }
        dialog.show();
    }
}
