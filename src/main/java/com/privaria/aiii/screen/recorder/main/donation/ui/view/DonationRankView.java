/*
 * A vertical stack of single-line text views. Child 0 is always the top-donation line made in the
 * constructor. setData drops every other child and rebuilds the range line and the donor lines
 * after it. setActive flips the selection of all of them, which drives the marquee.
 */
package com.privaria.aiii.screen.recorder.main.donation.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.donation.model.DonationEntry;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.tools.RankFormatter;

import java.util.List;

/**
 * The donation leader board: the range it counts, the top donation on its own line (when shown),
 * then one line per donor in rank order. While active, names too long for a line scroll.
 */
public class DonationRankView extends LinearLayout {

    private final TextView topArea;
    private boolean active;

    public DonationRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The top area is child 0, which setData keeps.
        topArea = addLine();
    }

    private TextView addLine() {
        TextView line = new TextView(getContext());
        line.setSingleLine();
        line.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // New lines take the current active state, so rows added while active scroll too; a
        // marquee only runs on a selected view.
        line.setSelected(active);
        addView(line);
        return line;
    }

    public void setTopDonationAreaVisible(boolean visible) {
        topArea.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setData(List<DonationEntry> entries) {
        // Removes everything after the top area; with only that line present the count is 0 and
        // nothing is removed.
        removeViews(1, getChildCount() - 1);
        addLine().setText(RankFormatter.getCurrentRangeName());
        // The list must be non-null and sorted by rank, since its first entry is taken as the top
        // donation; an empty list blanks the line.
        topArea.setText(entries.isEmpty() ? "" : getContext().getString(R.string.durec_donation_top,
                entries.get(0).getName(), "$" + entries.get(0).getAmount()));
        for (int i = 0; i < entries.size(); i++) {
            // Ranks come from list position: entry 0 named "A" with 5.0 prints "1  A  $5.0", as a
            // float always prints with at least one decimal.
            addLine().setText((i + 1) + "  " + entries.get(i).getName() + "  $" + entries.get(i).getAmount());
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(active);
        }
    }
}
