/*
 * Settings screen for live-stream donations: it shows the linked PayPal account (masked) and the
 * reward link, toggles donation and attaching to the live description, and picks a minimum reward
 * on a seek bar. onCreate builds the views, then, only with a network, asks the server for PayPal
 * availability and the reward range; either outcome of the range request builds the seek bar. A
 * changed donation switch is sent to the server in onStop, while a changed minimum reward is sent
 * when leaving through back or the title back button. Local broadcasts refresh the account info or
 * close the screen.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.tools;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Range;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privaria.aiii.screen.recorder.BaseQuitActivity;
import com.privaria.aiii.screen.recorder.main.live.common.report.AnalyticsEvents;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.tools.donation.DonationTracker;
import com.privaria.aiii.screen.recorder.main.live.tools.DonationConfig;
import com.privaria.aiii.screen.recorder.main.live.tools.report.LiveEventTracker;
import com.privaria.aiii.screen.recorder.ui.DuSwitchButton;
import com.privaria.aiii.screen.recorder.ui.FontTextView;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;
import com.privaria.aiii.screen.recorder.utils.Logger;
import com.privaria.aiii.screen.recorder.utils.NetworkUtils;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.network.api.factory.ServiceLocator;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.PaypalCheckService;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.model.response.BindResponse;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.model.response.DonateAvailableResponse;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.model.response.RewardRangeResponse;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.request.base.ApiRequest.ResultCallback;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.request.task.UpdateDonationSwitchTask;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.request.task.UpdateMinRewardTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DonationSettingActivity extends BaseQuitActivity implements View.OnClickListener {

    public static final String TAG = "DonationSettingActivity";
    private TextView copyButton;
    /**
     * Bounds in dollars truncated to tenths, first from the client default, then replaced by the
     * server range when that request succeeds.
     */
    private float minRewardValue;
    private float maxRewardValue;
    /**
     * Current seek bar value; saveAndFinish compares it with savedRewardValue to decide whether to
     * upload. Both stay 0 until setupSeekBar runs.
     */
    private float rewardValue;
    private float savedRewardValue;
    private FontTextView rewardUrlView;
    private DuSwitchButton enableDonationSwitch;
    private DuSwitchButton attachToLiveSwitch;
    private View limitedIcon;
    private boolean showLimitedMark;
    private View loadingView;
    /**
     * On-screen switch state; savedDonationEnabled holds the last config or server state, and
     * onStop sends only when the two differ.
     */
    private boolean donationEnabled;
    private boolean attachToLiveDesc;
    private FontTextView paypalEmailView;
    private String rewardUrl;
    /**
     * Assumed true until the availability check answers; passed on to the account edit screen.
     */
    private boolean paypalAvailable = true;
    /**
     * Initialized before the instance block below, because Java runs field initializers and
     * instance blocks in textual order, so that block can read it.
     */
    private boolean savedDonationEnabled = DonationConfig.isDonationEnabled();
    private BroadcastReceiver paypalReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.dravelor.fort.nite.videogame.videorecorder.action.PAYPAL_UPDATED".equals(action)) {
                refreshAccountInfo();
            } else if ("com.dravelor.fort.nite.videogame.videorecorder.action.PAYPAL_CLEARED".equals(action)) {
                finish();
            }
        }
    };

    {
        // Attaching to the live description is forced off whenever donation starts disabled.
        donationEnabled = savedDonationEnabled;
        attachToLiveDesc = donationEnabled && DonationConfig.isAttachToLiveDesc();
    }

    /**
     * Truncates toward zero rather than rounding, e.g. 4.99 becomes 4.9.
     */
    static float toDisplayValue(float actualValue) {
        return truncateToTenth(actualValue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.durec_donation_setting_activity);
        // Views must exist before loadDonationData, since its callbacks touch loadingView,
        // limitedIcon and the seek bar.
        initTitleBar();
        initViews();
        loadDonationData();
        /**
         * Refresh the account info when it changes, close when it is cleared
         */
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dravelor.fort.nite.videogame.videorecorder.action.PAYPAL_UPDATED");
        filter.addAction("com.dravelor.fort.nite.videogame.videorecorder.action.PAYPAL_CLEARED");
        // Paired with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(paypalReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, including when the account edit screen opens; a successful upload
        // updates savedDonationEnabled, so an unchanged switch is not sent again, while a failed
        // one is retried on the next stop.
        if (savedDonationEnabled != donationEnabled) {
            /**
             * Push the changed donation switch to the server
             */
            updateDonationRemote(donationEnabled);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paypalReceiver);
    }

    private void initTitleBar() {
        TextView titleView = findViewById(R.id.durec_title);
        String title = getResources().getString(R.string.donation_info_setting);
        titleView.setText(title);
        // The title back button takes the same save path as the system back key.
        findViewById(R.id.durec_back).setOnClickListener(v -> saveAndFinish());
    }

    private void initViews() {
        loadingView = findViewById(R.id.loading_view);
        copyButton = findViewById(R.id.btn_copy);
        paypalEmailView = findViewById(R.id.paypal_email);
        rewardUrlView = findViewById(R.id.tv_live_reward_url);

        findViewById(R.id.rl_paypal_account).setOnClickListener(this);
        copyButton.setOnClickListener(this);
        refreshAccountInfo();

        limitedIcon = findViewById(R.id.limited_icon);
        attachToLiveSwitch = findViewById(R.id.attach_to_live_desc_switch);
        attachToLiveSwitch.setChecked(attachToLiveDesc);
        // The switches ignore taps; their rows' click listeners toggle both the field and the
        // switch, keeping the two in sync.
        attachToLiveSwitch.setClickable(false);
        findViewById(R.id.attach_to_live_desc).setOnClickListener(this);

        enableDonationSwitch = findViewById(R.id.enable_donation_switch);
        enableDonationSwitch.setChecked(donationEnabled);
        enableDonationSwitch.setClickable(false);
        findViewById(R.id.enable_donation).setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    private void setupSeekBar() {
        final TextView currValueTextView = findViewById(R.id.current_value);
        TextView minValueTextView = findViewById(R.id.min_value);
        TextView maxValueTextView = findViewById(R.id.max_value);
        minValueTextView.setText("$" + minRewardValue);
        maxValueTextView.setText("$" + maxRewardValue);

        SeekBar seekBar = findViewById(R.id.seekbar);
        // Progress counts tenths above the minimum, e.g. min 1.0 and max 50.0 give max progress
        // 500 - 10 = 490.
        seekBar.setMax(toProgress(maxRewardValue));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every move, from the user or from setProgress, overwrites rewardValue with the
                // seek bar's value.
                float value = progressToValue(progress);
                currValueTextView.setText("$" + value);
                rewardValue = value;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // do nothing
            }
        });

        /**
         * Stored value is in cents
         */
        savedRewardValue = DonationConfig.getMinRewardCents(Math.round(minRewardValue * 100)) / 100.00F;
        // A stored value outside the range is clamped, e.g. 0.5 with min 1.0 becomes 1.0; it then
        // differs from savedRewardValue, so leaving uploads the clamped value.
        rewardValue = clampToRange(savedRewardValue);
        // Set after the listener is attached, so a change in progress recomputes rewardValue
        // through progressToValue.
        seekBar.setProgress(toProgress(rewardValue));
        currValueTextView.setText("$" + rewardValue);
    }

    private void loadDonationData() {
        // Without a network neither request runs, so the seek bar is never set up and rewardValue
        // stays 0.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showResource(R.string.durec_network_error);
            return;
        }
        checkDonateAvailable();
        fetchDonationRange();
    }

    private void checkDonateAvailable() {
        ServiceLocator.create(PaypalCheckService.class)
                .checkDonateAvailable()
                .enqueue(new Callback<DonateAvailableResponse>() {
                    @Override
                    public void onResponse(Call<DonateAvailableResponse> call, Response<DonateAvailableResponse> response) {
                        DonateAvailableResponse result = response.body();
                        // Unsuccessful or empty responses leave paypalAvailable and the limited
                        // mark untouched.
                        if (!response.isSuccessful() || result == null || result.data == null) {
                            return;
                        }
                        DonationTracker.setPaypalAvailable(result.data.available);
                        updateLimitedMark(result.data.available);
                    }

                    @Override
                    public void onFailure(Call<DonateAvailableResponse> call, Throwable t) {
                        Logger.log(TAG, "checkDonateAvailable fail:" + t.getMessage());
                    }
                });
    }

    private void updateLimitedMark(boolean available) {
        paypalAvailable = available;
        // The mark is only shown here, never hidden; it is hidden when the user opens the account
        // row.
        showLimitedMark = DonationTracker.shouldShowLimitedMark();
        Logger.log(TAG, "showLimitedMark: mIsShowLimitedMark:" + showLimitedMark + " paypalAvailable:" + available);
        if (showLimitedMark) {
            limitedIcon.setVisibility(View.VISIBLE);
        }
    }

    private void fetchDonationRange() {
        // Hidden again in both callbacks of the range request.
        loadingView.setVisibility(View.VISIBLE);

        /**
         * Client default
         */
        Range<Long> range = DonationConfig.getRewardRange();
        // The stored range is in cents, e.g. 199 cents gives 1.9 dollars after truncation.
        minRewardValue = truncateToTenth(range.getLower() / 100.00F);
        maxRewardValue = truncateToTenth(range.getUpper() / 100.00F);

        /**
         * Sync from server
         */
        ServiceLocator.create(PaypalCheckService.class).getDonationRange()
                      .enqueue(new Callback<RewardRangeResponse>() {
                          @Override
                          public void onResponse(Call<RewardRangeResponse> call, Response<RewardRangeResponse> response) {
                              RewardRangeResponse resp = response.body();
                              if (resp != null && resp.isSuccess()) {
                                  // The raw server values, in cents, are persisted before being
                                  // converted to dollars below.
                                  DonationConfig.setRewardRange(resp.data.min, resp.data.max);

                                  minRewardValue = resp.data.min;
                                  maxRewardValue = resp.data.max;
                                  Logger.log(TAG, "min donation range:" + minRewardValue + "~" + maxRewardValue);
                                  minRewardValue = toDisplayValue(minRewardValue / 100.00f);
                                  maxRewardValue = toDisplayValue(maxRewardValue / 100.00f);
                                  Logger.log(TAG, "after format, min donation range:" + minRewardValue + "~" + maxRewardValue);
                              } else {
                                  // The client default range set above stays in effect.
                                  ToastUtils.showText(getString(R.string.durec_fail_to_connect_service, getString(R.string.app_name)));
                              }

                              // The seek bar is built whether or not the server answered usefully.
                              setupSeekBar();
                              loadingView.setVisibility(View.GONE);
                          }

                          @Override
                          public void onFailure(Call<RewardRangeResponse> call, Throwable t) {
                              setupSeekBar();
                              loadingView.setVisibility(View.GONE);
                              ToastUtils.showText(getString(R.string.durec_fail_to_connect_service, getString(R.string.app_name)));
                          }
                      });
    }

    /**
     * Clamps into [minRewardValue, maxRewardValue], then truncates to tenths.
     */
    private float clampToRange(float value) {
        if (value < minRewardValue) {
            value = minRewardValue;
        } else if (value > maxRewardValue) {
            value = maxRewardValue;
        }
        return truncateToTenth(value);
    }

    /**
     * Seek bar progress counts tenths above the minimum value
     */
    private float progressToValue(int progress) {
        // E.g. progress 15 with min 1.0 gives (15 + 10) / 10 = 2.5.
        return truncateToTenth((progress + toTenths(minRewardValue)) / 10.00F);
    }

    private int toProgress(float value) {
        return toTenths(value) - toTenths(minRewardValue);
    }

    /**
     * Called from initViews and again on each PAYPAL_UPDATED broadcast.
     */
    private void refreshAccountInfo() {
        String paypalAccount = DonationConfig.getPaypalAccount();
        if (TextUtils.isEmpty(paypalAccount)) {
            paypalEmailView.setText(R.string.no_connection);
        } else {
            paypalEmailView.setText(maskEmail(paypalAccount));
        }
        rewardUrl = DonationConfig.getRewardUrl();
        if (TextUtils.isEmpty(rewardUrl)) {
            rewardUrlView.setText(R.string.no_connection);
            // The copy button is enabled only when there is a reward URL to copy.
            copyButton.setEnabled(false);
        } else {
            copyButton.setEnabled(true);
            rewardUrlView.setText(rewardUrl);
        }
    }

    /**
     * Unlike the donation switch, this choice is saved to config at once. Turning it on also turns
     * donation on; the mutual calls with toggleEnableDonation stop after one round, because each
     * calls the other only in the opposite direction.
     */
    private void toggleAttachToLive() {
        boolean checked = !attachToLiveDesc;
        attachToLiveSwitch.setChecked(checked);
        DonationConfig.setAttachToLiveDesc(checked);
        attachToLiveDesc = checked;

        // E.g. attach on while donation is off: donation turns on, and since it is now checked it
        // does not call back.
        if (checked && !donationEnabled) {
            toggleEnableDonation();
        }
    }

    /**
     * The new state is only held in the field; onStop pushes it to the server.
     */
    private void toggleEnableDonation() {
        boolean checked = !donationEnabled;
        enableDonationSwitch.setChecked(checked);
        donationEnabled = checked;
        /**
         * Attaching to the live description needs donation enabled
         */
        if (!checked && attachToLiveDesc) {
            // Turning donation off while attach is on turns attach off; that call sees donation
            // already false as checked is false, so it does not recurse.
            toggleAttachToLive();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_paypal_account:
                AnalyticsEvents.reportPaypalAccountClick();
                PaypalAccountEditActivity.start(this, "from_setting", paypalAvailable);
                // The limited mark is cleared for this screen once the user opens the account
                // screen.
                if (showLimitedMark) {
                    showLimitedMark = false;
                    limitedIcon.setVisibility(View.GONE);
                }
                LiveEventTracker.reportPaypalAccountEdit(!paypalAvailable);
                break;
            case R.id.btn_copy:
                copyRewardUrl();
                LiveEventTracker.reportCopyRewardUrl();
                break;
            case R.id.enable_donation:
                toggleEnableDonation();
                // Reported after toggling, so the new state is sent.
                LiveEventTracker.reportEnableDonation(donationEnabled);
                break;
            case R.id.attach_to_live_desc:
                toggleAttachToLive();
                LiveEventTracker.reportAttachToLiveDesc(attachToLiveDesc);
                break;
            default:
        }
    }

    private void copyRewardUrl() {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboardManager.setText(rewardUrl);
        Toast.makeText(this, R.string.copy_success, Toast.LENGTH_SHORT).show();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, DonationSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        saveAndFinish();
    }

    private void saveAndFinish() {
        // Without a network the minimum reward is dropped and the screen closes; the donation
        // switch is still compared in onStop.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showResource(R.string.durec_network_error);
            finish();
            return;
        }

        // Both values are truncated to tenths, so an unchanged slider compares equal. The upload
        // is in cents, e.g. 2.5 becomes 250.
        if (savedRewardValue != rewardValue) {
            AnalyticsEvents.reportMinRewardChange(String.valueOf(rewardValue));
            new UpdateMinRewardTask(new ResultCallback<BindResponse>() {
                @Override
                public void onSuccess(BindResponse bindResponse) {
                    BindResponse.BindResponseData result = bindResponse.data;
                    if (result == null) {
                        onFailure("result is null:");
                        return;
                    }
                    DonationConfig.saveBindData(result);
                    LiveEventTracker.reportMinRewardSaved();
                    Logger.log(TAG, "save min reward data to " + rewardValue);
                }

                @Override
                public void onFailure(String errorMsg) {
                    ToastUtils.showText(getString(R.string.durec_fail_to_connect_service, getString(R.string.app_name)));
                }
            }, Math.round(rewardValue * 100)).execute();
        }
        // Finishes right away; the upload result arrives later through the callback.
        finish();
    }

    @Override
    public String getPageName() {
        return "paypal setting";
    }

    public static String maskEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return email;
        }
        int atIndex = email.indexOf("@");
        if (atIndex <= 1) {
            return email;
        }
        StringBuilder sb = new StringBuilder(email);
        if (atIndex <= 4) {
            sb.replace(1, atIndex - 1, "****");
        } else {
            sb.replace(2, atIndex - 2, "****");
        }
        return sb.toString();
    }

    private void updateDonationRemote(final boolean enableDonation) {
        AnalyticsEvents.reportDonationSwitch(enableDonation);
        new UpdateDonationSwitchTask(new ResultCallback<BindResponse>() {
            @Override
            public void onSuccess(BindResponse bindResponse) {
                BindResponse.BindResponseData result = bindResponse.data;
                if (result == null) {
                    onFailure("result is null:");
                    return;
                }
                // Keeps the server's answer as the saved state, so the next onStop compares
                // against it.
                savedDonationEnabled = result.isDonationEnabled();
                DonationConfig.saveBindData(result);
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtils.showText(getString(R.string.durec_fail_to_connect_service, getString(R.string.app_name)));
            }
        }, enableDonation).execute();
    }

    /**
     * The int cast truncates toward zero, e.g. 2.57 gives 2.5.
     */
    private static float truncateToTenth(float value) {
        return (int) (value * 10.00F) / 10.00F;
    }

    /**
     * Same truncation, returned as a count of tenths; toProgress and progressToValue depend on it.
     */
    private static int toTenths(float value) {
        return (int) (value * 10.00F);
    }

    @Override
    protected String getAffinity() {
        return "youtube";
    }
}
