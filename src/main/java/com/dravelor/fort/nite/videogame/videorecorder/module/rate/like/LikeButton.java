/*
 * Switches between two star images and keeps the view's selected state in step, so selector
 * drawables and the image agree.
 */
package com.dravelor.fort.nite.videogame.videorecorder.module.rate.like;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravelor.fort.nite.videogame.videorecorder.R;

/**
 * A star that is lit when liked.
 */
public class LikeButton extends ImageView {

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts unliked, replacing any image set in the layout.
        setLiked(false);
    }

    public void setLiked(Boolean liked) {
        setSelected(liked);
        setImageResource(liked ? R.drawable.durec_rate_star_on : R.drawable.durec_rate_star_off);
    }
}
