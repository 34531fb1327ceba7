/*
 * Shows one banner image in a recycler list row, and on a tap dispatches the banner's click action
 * and reports the click with the banner id. bind must run before a tap does anything, because the
 * click handler ignores taps while no banner is stored.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.privaria.aiii.screen.recorder.main.videos.live.model.BannerInfo;
import com.privaria.aiii.screen.recorder.main.videos.live.stats.LiveStats;
import com.dravelor.fort.nite.videogame.videorecorder.ImageLoader;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.action.ClickRouter;

public class BannerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


    private ImageView bannerImage;

    private BannerInfo banner;

    public BannerViewHolder(View itemView) {
        super(itemView);
        bannerImage = itemView.findViewById(R.id.banner_image);
        itemView.setOnClickListener(this);
    }

    public void bind(BannerInfo info) {
        banner = info;
        ImageLoader.with(itemView.getContext()).load(info.imageUrl)
                .placeholder(R.drawable.durec_live_banner_placeholder)
                .error(R.drawable.durec_live_banner_placeholder)
                .into(bannerImage);

    }

    @Override
    public void onClick(View v) {
        // A tap before the first bind finds no banner and is ignored.
        if (banner != null) {
            ClickRouter.getInstance().dispatch(itemView.getContext(), banner.clickAction);
            LiveStats.reportBannerClick(banner.id);
        }
    }
}
