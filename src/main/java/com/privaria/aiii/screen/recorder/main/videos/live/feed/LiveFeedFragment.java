/*
 * Drives the live tab: one network load fills two lists, the category chips and the feed rows,
 * from a single Feed result. Each load asks for the category at index selected and replaces both
 * lists on success. show() then refreshes both adapters and picks the empty view's state. A chip
 * click or the retry button starts another load by the same path. categories, rows and selected
 * are shared between the two adapters and the load callbacks.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.videos.feed.ui.FeedEmptyView;
import com.privaria.aiii.screen.recorder.main.videos.live.channel.LiveChannelFeed;
import com.privaria.aiii.screen.recorder.main.videos.live.model.BannerInfo;
import com.privaria.aiii.screen.recorder.main.videos.live.model.LiveVideoInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The home's live tab: category chips over the banners and live cards that the app's channel
 * server gives for the chosen category; a chip click loads that category.
 */
public class LiveFeedFragment extends Fragment {

    /**
     * Category names from the last successful load. The chip adapter reads this list directly, so
     * it is replaced only in onFeed and then announced by show().
     */
    private final List<String> categories = new ArrayList<>();
    /** Banners (BannerInfo) first, then cards (LiveVideoInfo). */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Index into categories of the highlighted chip. It is not reset when a load replaces
     * categories, so it can point past the new list; load then asks for "" instead.
     */
    private int selected;
    private RecyclerView categoryList;
    private RecyclerView feedList;
    private FeedEmptyView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.durec_live_feed_fragment, container, false);
        categoryList = view.findViewById(R.id.live_feed_categories);
        categoryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryList.setAdapter(new RecyclerView.Adapter<CategoryViewHolder>() {
            @Override
            public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                CategoryViewHolder holder = new CategoryViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.durec_live_category_item, parent, false), parent);
                // A click only records the index and reloads; the highlight moves when show()
                // rebinds every chip, which happens after the result arrives, or the error.
                holder.setOnCategoryListener(position -> {
                    selected = position;
                    load();
                });
                return holder;
            }

            @Override
            public void onBindViewHolder(CategoryViewHolder holder, int position) {
                // Only the chip at index selected is bound as chosen.
                holder.setCategory(categories.get(position), position == selected);
            }

            @Override
            public int getItemCount() {
                return categories.size();
            }
        });
        feedList = view.findViewById(R.id.live_feed_list);
        feedList.setLayoutManager(new LinearLayoutManager(getContext()));
        feedList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // Type 0 for banners and 1 for every other row; onCreateViewHolder and
                // onBindViewHolder cast by this split, so the three must agree.
                return rows.get(position) instanceof BannerInfo ? 0 : 1;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return viewType == 0 ? new BannerViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.durec_live_banner_item, parent, false)) : FeedViewHolder.create(parent).setSource(1);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Matches getItemViewType: a banner holder is only ever bound to a BannerInfo row,
                // and any other holder to a LiveVideoInfo.
                if (holder instanceof BannerViewHolder) {
                    ((BannerViewHolder) holder).bind((BannerInfo) rows.get(position));
                } else {
                    ((FeedViewHolder) holder).bind((LiveVideoInfo) rows.get(position), position);
                }
            }

            @Override
            public int getItemCount() {
                return rows.size();
            }
        });
        emptyView = view.findViewById(R.id.live_feed_empty_view);
        emptyView.setEmptyTip(R.string.durec_no_available_video);
        emptyView.setRetryMsg(getString(R.string.durec_fail_to_load));
        emptyView.setOnRetryClickListener(this::load);
        // load() comes last because it uses emptyView at once and, through show(), both adapters.
        load();
        return view;
    }

    private void load() {
        emptyView.showLoading();
        // On the first load categories is empty, so the request asks for "". Example: with
        // categories ["A","B"], selected 1 asks for "B", and selected 3 falls back to "".
        LiveChannelFeed.loadFeed(selected < categories.size() ? categories.get(selected) : "", new LiveChannelFeed.FeedCallback() {
            @Override
            public void onFeed(LiveChannelFeed.Feed feed) {
                // The server's list replaces the old one wholesale, so the chips follow the last
                // answer.
                categories.clear();
                categories.addAll(feed.categories);
                rows.clear();
                // Banners are added before videos to keep the order that the rows field documents.
                rows.addAll(feed.banners);
                rows.addAll(feed.videos);
                show(false);
            }

            @Override
            public void onError(VolleyError e) {
                // Rows are dropped but categories are kept, so the chips stay usable for another
                // try.
                rows.clear();
                show(true);
            }
        });
    }

    private void show(boolean error) {
        // Both adapters are refreshed on every outcome, since onFeed changes both lists and
        // selected may have moved.
        categoryList.getAdapter().notifyDataSetChanged();
        feedList.getAdapter().notifyDataSetChanged();
        // Error is checked first: after a failed load rows is also empty, and retry, not the empty
        // tip, must show.
        if (error) {
            emptyView.showRetry();
        } else if (rows.isEmpty()) {
            emptyView.showEmpty();
        } else {
            // With rows present, the empty view is hidden.
            emptyView.setVisibility(View.GONE);
        }
    }
}
