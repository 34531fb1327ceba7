/*
 * Fills a horizontal strip with one inflated TextView per adapter page, titled by getPageTitle. It
 * wires each tab's click to the ViewPager and the pager's page changes back to select. select
 * marks exactly one tab selected and scrolls the strip toward it.
 */
package com.privaria.aiii.screen.recorder.main.videos.feed;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;

/**
 * A scrolling strip of tabs, one per page title of a ViewPager: a tap selects the page, and the
 * selected page's tab is marked selected.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final LinearLayout strip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        strip = new LinearLayout(context);
        addView(strip);
    }

    public void setViewPager(final ViewPager viewPager) {
        // Clearing first lets setViewPager run again without duplicating tabs.
        strip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // The pager must already have its adapter; the tab count is read once, so pages added
        // later get no tab.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.durec_video_feed_tab, strip, false);
            tab.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            strip.addView(tab);
        }
        // Marks the starting page before any page-change event arrives.
        select(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    private void select(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == position);
        }
        // The position must be a valid tab index. When this runs before layout, as it does from
        // setViewPager, getLeft is still 0, so the strip stays at its start.
        smoothScrollTo(strip.getChildAt(position).getLeft(), 0);
    }
}
