/*
 * Adds a fixed gap under every list item, the last one included.
 */
package com.privaria.aiii.screen.recorder.main.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dravelor.fort.nite.videogame.videorecorder.R;

/** Space below each row of the channel page's list. */
public class ChannelFeedDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public ChannelFeedDecoration(Context context) {
        // Read once as whole pixels; getDimensionPixelOffset truncates, so 8.5px gives 8.
        space = context.getResources().getDimensionPixelOffset(R.dimen.durec_channel_feed_divider);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, so the gap comes after each item.
        outRect.set(0, 0, 0, space);
    }
}
