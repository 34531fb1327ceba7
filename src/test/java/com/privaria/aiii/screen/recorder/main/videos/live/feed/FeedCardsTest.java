/*
 * Robolectric tests of the live feed's card holders, each bound by hand rather than through the
 * running feed. setUp gives every test a plain activity whose content is a horizontal
 * RecyclerView. That list is the parent the holders inflate into, and the activity's shadow
 * records the activities and dialogs their clicks start. The video and network helpers set the
 * inputs the feed card reads: the video's live flag and channel identity, and the type of the
 * active connection. The category test instead feeds chips through a small adapter and lays the
 * list out, so colours and clicks come from views the RecyclerView really bound.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.main.videos.live.channel.ChannelVideosActivity;
import com.privaria.aiii.screen.recorder.main.videos.live.detail.LiveDetailActivity;
import com.privaria.aiii.screen.recorder.main.videos.live.model.BannerInfo;
import com.privaria.aiii.screen.recorder.main.videos.live.model.LiveChannelInfo;
import com.privaria.aiii.screen.recorder.main.videos.live.model.LiveVideoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedCardsTest {
    /**
     * Shared with every click assertion: shadowOf(activity) queues the intents started from a
     * card, and each getNext… call takes one off.
     */
    private Activity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        list = new RecyclerView(activity);
        // Horizontal, so the category chips sit side by side in one row and the first two children
        // both fit in the 1000-pixel-wide layout used below.
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        activity.setContentView(list);
    }

    /**
     * Only the live flag and the channel's userIdentity vary; the id "past1", title and channel id
     * stay fixed, so the assertions can check them after any bind.
     */
    private static LiveVideoInfo video(boolean live, int identity) {
        LiveVideoInfo video = new LiveVideoInfo();
        video.id = "past1";
        video.isLive = live;
        video.title = "Alpha live";
        video.channel = new LiveChannelInfo();
        video.channel.channelId = "UC_alpha";
        video.channel.userName = "alpha";
        video.channel.userIdentity = identity;
        return video;
    }

    /**
     * Replaces the active network seen through the activity's ConnectivityManager with a connected
     * one of the given type; the mobile-data test shows that the thumbnail click reads it.
     */
    private void network(int type) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void feedCardBindsAndOpensDetailOrChannel() {
        // Wi-Fi, so the thumbnail click below starts the detail screen at once instead of asking
        // first, as it does on mobile data.
        network(ConnectivityManager.TYPE_WIFI);
        FeedViewHolder holder = FeedViewHolder.create(list).setSource(0);
        holder.bind(video(true, 200), 3);
        View card = holder.itemView;
        assertEquals("Alpha live", ((TextView) card.findViewById(R.id.live_video_feed_title)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.live_video_feed_living_icon).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.live_video_feed_live_broadcaster_icon).getVisibility());
        // Rebinding the same holder with (false, 100) after (true, 200) checks that bind resets
        // both icons: the living icon goes GONE, and the broadcaster icon turns INVISIBLE, keeping
        // its space.
        holder.bind(video(false, 100), 3);
        assertEquals(View.GONE, card.findViewById(R.id.live_video_feed_living_icon).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.live_video_feed_live_broadcaster_icon).getVisibility());

        // The thumbnail starts the detail screen for a result with request code 10 and passes the
        // whole video as a parcelable under "liveInfo", so the id read back is video()'s "past1".
        card.findViewById(R.id.live_video_feed_thumbnail).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LiveDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(10, detail.requestCode);
        assertEquals("past1", ((LiveVideoInfo) detail.intent.getParcelableExtra("liveInfo")).id);

        // The avatar opens the channel page with a plain start (no result), carrying the channel
        // under "channel_info".
        card.findViewById(R.id.live_video_feed_avatar).performClick();
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelVideosActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("UC_alpha", ((LiveChannelInfo) channel.getParcelableExtra("channel_info")).channelId);
    }

    @Test
    public void onMobileDataTheFirstWatchAsksOnce() {
        // No setSource call here: on mobile data, the first thumbnail click must open a
        // confirmation dialog rather than start anything.
        network(ConnectivityManager.TYPE_MOBILE);
        FeedViewHolder holder = FeedViewHolder.create(list);
        holder.bind(video(true, 200), 0);
        View thumbnail = holder.itemView.findViewById(R.id.live_video_feed_thumbnail);
        thumbnail.performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // Pressing the dialog's positive button is what starts the detail screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.durec_dialog_positive).performClick();
        assertEquals(LiveDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second click starts the detail screen without a new dialog, so the first confirmation
        // is remembered.
        thumbnail.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity() != null);
    }

    @Test
    public void bannerClickOpensItsAction() {
        BannerViewHolder holder = new BannerViewHolder(LayoutInflater.from(activity).inflate(R.layout.durec_live_banner_item, list, false));
        BannerInfo banner = new BannerInfo();
        banner.id = 7;
        banner.clickAction = "https://example.org/event";
        holder.bind(banner);
        // The click fires ACTION_VIEW with the banner's clickAction as its data. It is started
        // from the application, so the application's shadow records it, not the activity's.
        holder.itemView.performClick();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/event", intent.getDataString());
    }

    @Test
    public void categoryChipsShowSelectionAndReportTheClickedOne() {
        // Each chip click appends one position through the selected::add listener, so the list
        // shows both which chip reported and how many times.
        final List<Integer> selected = new ArrayList<>();
        list.setAdapter(new RecyclerView.Adapter<CategoryViewHolder>() {
            @Override
            public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                CategoryViewHolder holder = new CategoryViewHolder(
                        LayoutInflater.from(activity).inflate(R.layout.durec_live_category_item, parent, false), parent);
                holder.setOnCategoryListener(selected::add);
                return holder;
            }

            @Override
            public void onBindViewHolder(CategoryViewHolder holder, int position) {
                // Only position 0 is marked selected; the colour assertions expect the primary
                // colour on chip 0 and the normal colour on chip 1.
                holder.setCategory("Game " + position, position == 0);
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // An exact 1000x100 measure and layout makes the RecyclerView create and bind its children
        // without a window; without it, getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 100);
        TextView first = (TextView) list.getChildAt(0);
        TextView second = (TextView) list.getChildAt(1);
        assertEquals(activity.getResources().getColor(R.color.durec_colorPrimary), first.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.durec_live_video_feed_category_normal_color),
                second.getCurrentTextColor());
        // Each chip strokes its own border: the selected one's stays the primary colour.
        ColorStateList border = ReflectionHelpers.getField(first.getBackground().getConstantState(), "mStrokeColors");
        // The stroke colours are read by field name from the background drawable's constant state,
        // so this line depends on the chip background being a drawable with that field.
        assertEquals(activity.getResources().getColor(R.color.durec_colorPrimary), border.getDefaultColor());
        second.performClick();
        // "[1]" means the listener got the clicked chip's adapter position, once.
        assertEquals("[1]", selected.toString());
    }
}
