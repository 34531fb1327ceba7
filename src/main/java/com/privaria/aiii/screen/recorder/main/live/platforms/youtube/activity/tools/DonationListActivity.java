/*
 * Shows a settings screen for the YouTube donation leader board: a preview ranking, switches for
 * the donation list and the top-donation area, and a picker for the ranking time range. Both
 * switches are made non-clickable, so taps land on their rows and go through onClick, which flips
 * the switch, saves the value to the config singletons and shows or hides the rows that depend on
 * it. Turning the donation list on needs a saved PayPal account. Without one, a guide dialog opens
 * the setup screen and sets awaitingPaypal, and the local broadcast receiver finishes the toggle
 * when the update arrives.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.aiii.screen.recorder.BaseQuitActivity;
import com.privaria.aiii.screen.recorder.main.donation.model.DonationEntry;
import com.privaria.aiii.screen.recorder.main.donation.ui.view.DonationRankView;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.tools.reward.config.YoutubeRewardConfig;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.util.YoutubeLiveManager;
import com.privaria.aiii.screen.recorder.main.live.tools.DonationConfig;
import com.privaria.aiii.screen.recorder.main.live.tools.report.LiveEventTracker;
import com.privaria.aiii.screen.recorder.main.settings.option.OptionPicker;
import com.privaria.aiii.screen.recorder.ui.ConfirmDialog;
import com.privaria.aiii.screen.recorder.ui.DuSwitchButton;
import com.dravelor.fort.nite.videogame.videorecorder.R;

import java.util.ArrayList;
import java.util.List;

public class DonationListActivity extends BaseQuitActivity implements View.OnClickListener {

    private DuSwitchButton donationSwitch;
    private DuSwitchButton topMaxSwitch;
    private View topMaxView;
    private DonationRankView rankView;
    /**
     * Last rank range in days, loaded from YoutubeLiveManager in initViews. The picker compares
     * against it so that choosing the current range again does not save or report anything.
     */
    private int rankRange;
    private ConfirmDialog guideDialog;
    /**
     * Set only by the guide dialog's go-set button and cleared by the receiver, so PayPal updates
     * that start anywhere else never toggle the list.
     */
    private boolean awaitingPaypal;

    public static void start(Context context) {
        Intent starter = new Intent(context, DonationListActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_donation_list_activity);
        initToolbar();
        initViews();
        // Registered after initViews because the receiver calls toggleDonationList, which needs
        // donationSwitch and the row views to exist already.
        registerPaypalReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterPaypalReceiver();
    }

    // Once the PayPal setup started from the guide dialog completes, turn the donation list on.
    private BroadcastReceiver paypalReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is cleared before the account check, so a later broadcast cannot flip the
            // list again. If the account is still empty, the switch stays as it was.
            if (TextUtils.equals(intent.getAction(), "com.dravelor.fort.nite.videogame.videorecorder.action.PAYPAL_UPDATED") && awaitingPaypal){
                awaitingPaypal=false;
                if(hasPaypalAccount()){
                    toggleDonationList();
                }
            }
        }
    };

    private void initToolbar() {
        TextView tvTitle = findViewById(R.id.durec_title);
        tvTitle.setText(R.string.durec_donation_leader_board);

        findViewById(R.id.durec_back).setOnClickListener((v) -> {
            finish();
        });
    }

    private void initViews() {
        setupRankView();
        findViewById(R.id.donation_list_item).setOnClickListener(this);

        boolean donationEnabled= YoutubeRewardConfig.getInstance().isDonationListEnabled();
        donationSwitch = findViewById(R.id.donation_list_switch);
        // The switch ignores taps, so the donation_list_item row handles them instead; this lets
        // onClick check for a PayPal account before anything changes.
        donationSwitch.setClickable(false);
        donationSwitch.setChecked(donationEnabled);
        topMaxView = findViewById(R.id.top_max_item);
        topMaxView.setOnClickListener(this);
        topMaxSwitch = findViewById(R.id.top_max_switch);
        topMaxSwitch.setChecked(DonationConfig.isTopDonationEnabled());
        topMaxSwitch.setClickable(false);
        // The top-donation and rank-by rows start out visible only when the list is enabled, the
        // same rule toggleDonationList applies later.
        setTopMaxVisible(donationEnabled);
        setRankByVisible(donationEnabled);
        rankRange= YoutubeLiveManager.getInstance().getRankRange();
        TextView tvRankRange=findViewById(R.id.rank_by_time);
        tvRankRange.setText(RankFormatter.getRangeName(this,rankRange));
        findViewById(R.id.rank_by_item).setOnClickListener(this);
        // Inflated with a null parent because the view is only handed to the dialog builder as its
        // content.
        View alertView= LayoutInflater.from(this).inflate(R.layout.durec_emoji_dialog,null,false);
        ((ImageView)alertView.findViewById(R.id.emoji_icon)).setImageResource(R.drawable.durec_emoji_dialog_warn);
        alertView.findViewById(R.id.emoji_title).setVisibility(View.GONE);
        ((TextView)alertView.findViewById(R.id.emoji_message)).setText(R.string.durec_enable_donation_list_tip);
        // Built once here and shown again on every donation-row tap while no account is saved.
        guideDialog=new ConfirmDialog.ConfirmDialogBuilder(this).setTitle((String)null)
                .setView(alertView).setCancelable(true)
                .setPositiveButton(R.string.durec_go_set,(dialog,which)->{
                    awaitingPaypal=true;
                    YoutubeLiveRewardGuideActivity.start(this);
                    dialog.dismiss();
                    LiveEventTracker.reportGuideGoSet("youtube_live_reward_list");
                }).build();


    }

    private DonationEntry createDonation(String name,Float price){
        DonationEntry item=new DonationEntry();
        item.setName(name);
        item.setAmount(price);
        item.setType(0);
        return item;
    }

    private void setupRankView(){
        // Reads the range straight from the manager, because the rankRange field is only assigned
        // later in initViews.
        int rankRange=YoutubeLiveManager.getInstance().getRankRange();
        RankFormatter.initRankRange(this,rankRange);
        rankView=findViewById(R.id.rank_view);
        // The top-donation area starts out matching the saved setting; toggleTopMax keeps it in
        // step afterwards.
        rankView.setTopDonationAreaVisible(DonationConfig.isTopDonationEnabled());
        rankView.setVisibility(View.VISIBLE);
        // Sample entries shown as a preview of the leader board
        List<DonationEntry>list=new ArrayList<>();
        list.add(createDonation("Jordan Hale",3925.0f));
        list.add(createDonation("Nina",977.8f));
        list.add(createDonation("Sophia",46.3f));
        rankView.setData(list);
    }

    private void setTopMaxVisible(boolean visible) {
        topMaxView.setVisibility(visible ? View.VISIBLE : View.GONE);
        topMaxSwitch.setVisibility(visible ? View.VISIBLE : View.GONE);
        findViewById(R.id.top_max_line).setVisibility(visible?View.VISIBLE:View.GONE);
        findViewById(R.id.top_max_title).setVisibility(visible ?View.VISIBLE:View.GONE);
        findViewById(R.id.top_max_subtitle).setVisibility(visible?View.VISIBLE:View.GONE);

    }

    private void setRankByVisible(boolean visible) {
        findViewById(R.id.rank_by_item).setVisibility(visible ?View.VISIBLE:View.GONE);
        findViewById(R.id.rank_by_time).setVisibility(visible ?View.VISIBLE:View.GONE);
        findViewById(R.id.rank_by_title).setVisibility(visible ?View.VISIBLE:View.GONE);
        findViewById(R.id.rank_by_line).setVisibility(visible ?View.VISIBLE:View.GONE);
        findViewById(R.id.rank_by_right_arrow).setVisibility(visible ?View.VISIBLE:View.GONE);

    }

    private void toggleDonationList(){
        // The new state is the inverse of what the switch shows, not of the saved config. For
        // example, if the switch shows off, enabled becomes true, gets saved, and the top-max and
        // rank-by rows appear.
        boolean enabled=!donationSwitch.getCheckStatus();
        donationSwitch.setChecked(enabled);
        YoutubeRewardConfig.getInstance().setDonationListEnabled(enabled);
        setTopMaxVisible(enabled);
        setRankByVisible(enabled);
        LiveEventTracker.reportSwitchChanged("youtube_live_reward_list",enabled,false);
    }

    private void toggleTopMax(){
        // Same pattern as the donation toggle: the switch's current state decides the new value,
        // which is then saved and applied to the rank view.
        boolean enabled=!topMaxSwitch.getCheckStatus();
        topMaxSwitch.setChecked(enabled);
        DonationConfig.setTopDonationEnabled(enabled);
        rankView.setTopDonationAreaVisible(enabled);
        LiveEventTracker.reportTopDonationSwitch(enabled);
    }

    private void showRankRangePicker(Context context) {
        new OptionPicker.OptionPickerBuilder().setCallback((v, position, item) -> {
                TextView tvRankRange=findViewById(R.id.rank_by_time);
                // The label is updated even when the range does not change.
                tvRankRange.setText(item.value);
                // Rank range in days; 0 means no time limit
                int timeRange=0;
                // Matching is done by the label text shown in the picker, so these labels must
                // equal the listed strings. A label that matches none of them leaves timeRange at
                // 0. For example, picking the week label gives 7; if rankRange was 1, it is saved
                // and reported, and picking week again does nothing.
                if(TextUtils.equals(item.value,getString(R.string.durec_live_tools_rank_range_by_single_stream))){
                    timeRange=1;
                }else if(TextUtils.equals(item.value,getString(R.string.durec_live_tools_rank_range_by_week))){
                    timeRange=7;
                }else if(TextUtils.equals(item.value,getString(R.string.durec_live_tools_rank_range_by_month))){
                    timeRange=30;
                }
                if(rankRange!=timeRange){
                    rankRange=timeRange;
                    YoutubeLiveManager.getInstance().setRankRange(timeRange);

                    LiveEventTracker.reportRankRangeChanged(timeRange);

                }
            }).setOptions(RankFormatter.getRangeNames(this))
                .setSelected(RankFormatter.getRangeName(this,YoutubeLiveManager.getInstance().getRankRange()))
                .setTitle(getString(R.string.durec_live_tools_rank_range_title)).build(context).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The rank view is active only while the screen is in the foreground; onPause turns it off
        // again.
        enableRankView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        disableRankView();
    }

    private void enableRankView(){
        rankView.setActive(true);
    }

    private void disableRankView(){
        rankView.setActive(false);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.donation_list_item) {
            // Only the donation-list row checks for an account. The top-max and rank-by rows are
            // hidden while the list is off.
            if (!hasPaypalAccount()){
                guideDialog.show();
                return;
            }
            toggleDonationList();
        } else if (viewId == R.id.rank_by_item) {
            showRankRangePicker(DonationListActivity.this);
        } else if (viewId==R.id.top_max_item){
            toggleTopMax();
        }
    }

    /**
     * TextUtils.isEmpty treats null as empty, so both a null and an empty account count as
     * missing.
     */
    private static boolean hasPaypalAccount(){
        return !TextUtils.isEmpty(DonationConfig.getPaypalAccount());
    }

    private void registerPaypalReceiver(){
        IntentFilter intentFilter=new IntentFilter("com.dravelor.fort.nite.videogame.videorecorder.action.PAYPAL_UPDATED");
        LocalBroadcastManager.getInstance(this).registerReceiver(paypalReceiver,intentFilter);
    }

    private void unregisterPaypalReceiver(){
        // Paired with the registration in onCreate, so the receiver stays registered for the
        // activity's whole lifetime.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paypalReceiver);
    }

    @Override
    public String getPageName() {
        return "DonationListActivity";
    }

    @Override
    protected String getAffinity() {
        return "youtube";
    }
}
