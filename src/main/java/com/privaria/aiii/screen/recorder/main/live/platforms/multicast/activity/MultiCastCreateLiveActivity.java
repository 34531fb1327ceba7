/*
 * Runs the screen where the user picks any mix of YouTube, Facebook and Twitch to stream to at
 * once, sees each platform's account, title and connection check, and starts or cancels the
 * combined stream. Check boxes write to MultiCastSettings and to MultiCastViewModel, and the
 * view-model observers select or deselect platform codes 1, 2 and 4 in the shared MultiCastConfig
 * and recompute whether two or more are on. Login observers from LoginInfoViewModel enable each
 * row and restore its saved check state. Starting copies any empty titles from the rows into the
 * config and calls the controller, whose listeners (added in onCreate, removed in onDestroy) feed
 * per-platform states 0 to 4 back through the view model into the rows and put errors in the
 * status line. A small TipQueue shows guide tips one at a time, each anchored to a row view.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.multicast.activity;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.aiii.screen.recorder.AppFeatures;
import com.privaria.aiii.screen.recorder.BaseQuitActivity;
import com.privaria.aiii.screen.recorder.main.account.AccountRepository;
import com.privaria.aiii.screen.recorder.main.account.facebook.FacebookAccountManager;
import com.privaria.aiii.screen.recorder.main.account.twitch.TwitchAccountInfo;
import com.privaria.aiii.screen.recorder.main.account.twitch.TwitchAccountManager;
import com.privaria.aiii.screen.recorder.main.account.viewmodel.LoginInfoViewModel;
import com.privaria.aiii.screen.recorder.main.account.youtube.YoutubeAccountManager;
import com.privaria.aiii.screen.recorder.main.guide.GuideTipManager;
import com.privaria.aiii.screen.recorder.main.report.RecordEventTracker;
import com.privaria.aiii.screen.recorder.main.live.common.LiveManager;
import com.privaria.aiii.screen.recorder.main.live.common.core.error.LiveErrorCode;
import com.privaria.aiii.screen.recorder.main.live.common.core.state.LiveStateNotifier;
import com.privaria.aiii.screen.recorder.main.live.common.sync.LiveSyncSupport;
import com.privaria.aiii.screen.recorder.main.live.common.ui.dialog.LiveInstallDialog;
import com.privaria.aiii.screen.recorder.main.live.platforms.facebook.live.FacebookLiveSession.FacebookCallback;
import com.privaria.aiii.screen.recorder.main.live.platforms.facebook.settings.FacebookLiveSettings;
import com.privaria.aiii.screen.recorder.main.live.platforms.facebook.settings.FacebookPageStore;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.MultiCastSettings;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.report.MultiCastEventTracker;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.config.MultiCastConfig;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.controller.MultiCastLiveController;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.ui.InterceptClickEventLinearLayout;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.viewmodel.MultiCastViewModel;
import com.privaria.aiii.screen.recorder.main.live.platforms.twitch.live.TwitchLiveSession.TwitchCallback;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.YoutubeAuthorizationActivity;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.helper.YoutubeRepairHelper;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.live.YoutubeLiveSession.YoutubeCallback;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.common.YoutubeUtils;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.util.YoutubeDialogs;
import com.privaria.aiii.screen.recorder.main.live.platforms.youtube.util.YoutubeLiveManager;
import com.privaria.aiii.screen.recorder.main.live.tools.DonationConfig;
import com.privaria.aiii.screen.recorder.main.live.tools.report.LiveEventTracker;
import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.OrbitMath;
import com.privaria.aiii.screen.recorder.ui.ConfirmDialog;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;
import com.privaria.aiii.screen.recorder.utils.AppUtils;
import com.privaria.aiii.screen.recorder.utils.AvatarTransformation;
import com.privaria.aiii.screen.recorder.utils.Logger;
import com.privaria.aiii.screen.recorder.utils.NetworkUtils;
import com.dravelor.fort.nite.videogame.videorecorder.ImageLoader;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.data.remote.api.youtube.game.YoutubeGameCategory.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The live controller and config are not created here: both come from LiveManager, and finish
 * releases them only when no stream has started.
 */
public class MultiCastCreateLiveActivity extends BaseQuitActivity implements View.OnClickListener{
    /**
     * Set in initFacebook; when false, every facebook* view field stays null, which is why the row
     * helpers below null-check their views.
     */
    private boolean facebookAvailable = true;
    /**
     * Must be built before initViews, because showMultiPlatformNote and updateAddChannelTip add
     * tips during view setup.
     */
    private TipQueue tipQueue;
    /**
     * Shared with the settings and editor activities; holds the selected platform codes (1
     * YouTube, 2 Facebook, 4 Twitch) and the live titles in liveInfo.
     */
    private MultiCastConfig multiCastConfig;

    private MultiCastLiveController liveController;
    private MultiCastViewModel viewModel;
    private LoginInfoViewModel loginInfoViewModel;

    private CheckBox youtubeCheckBox;
    private ImageView youtubeIcon;
    private ViewGroup youtubeAvatarContainer;
    private ImageView youtubeAvatar;
    private TextView youtubeNickName;
    private TextView youtubeAddChannel;
    private ViewGroup youtubeTitleContainer;
    private TextView youtubeLiveTitle;
    private ViewGroup youtubeLoadingContainer;
    private TextView youtubeStateText;
    private ImageView youtubeLoadingIcon;
    private View youtubeTitleLayout;
    /**
     * Set when the user taps the add-channel button; the next YouTube login update then checks the
     * box regardless of the saved setting and clears the flag, so a newly linked account starts
     * out selected.
     */
    private boolean youtubeAccountPending;
    private TextView syncTipText;
    /**
     * Keeps the sync-tip-shown event from being tracked more than once per activity instance,
     * whether the tip first appears in updateSyncTip or in the YouTube enabled observer.
     */
    private boolean syncTipShown = false;

    private CheckBox facebookCheckBox;
    private ImageView facebookIcon;
    private ViewGroup facebookAvatarContainer;
    private ImageView facebookAvatar;
    private TextView facebookNickName;
    private TextView facebookAddChannel;
    private ViewGroup facebookTitleContainer;
    private TextView facebookLiveTitle;
    private ViewGroup facebookLoadingContainer;
    private ImageView facebookLoadingIcon;
    private TextView facebookStateText;
    private View facebookTitleLayout;
    private boolean facebookAccountPending;

    private CheckBox twitchCheckBox;
    private ImageView twitchIcon;
    private ViewGroup twitchAvatarContainer;
    private ImageView twitchAvatar;
    private TextView twitchNickName;
    private TextView twitchAddChannel;
    private ViewGroup twitchTitleContainer;
    private TextView twitchLiveTitle;
    private ViewGroup twitchLoadingContainer;
    private ImageView twitchLoadingIcon;
    private TextView twitchStateText;
    private View twitchTitleLayout;
    private boolean twitchAccountPending;

    private TextView startButton;
    private ImageView settingsButton;
    private ImageView closeButton;
    private InterceptClickEventLinearLayout platformContainer;

    private TextView statusText;
    /**
     * Set in startLive and read by onLiveFinished to compute the stream duration in seconds.
     */
    private long startTime;
    /**
     * Built lazily by loadingAnimation and shared by all three rows' loading icons.
     */
    private RotateAnimation rotateAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_multicast_create_layout);

        tipQueue = new TipQueue(this);
        // Both casts assume LiveManager currently holds the multicast live; the config must be
        // non-null before initViews, since initFacebook writes to it directly.
        multiCastConfig = (MultiCastConfig) LiveManager.getLive(LiveManager.LiveType.MULTICAST);
        liveController = (MultiCastLiveController) LiveManager.getCurrent();
        // The view model must exist before initViews, which registers all the per-platform
        // observers on it.
        viewModel = ViewModelProviders.of(this).get(MultiCastViewModel.class);

        initViews();
        // Starts with the multi-platform flag off; updateMultiPlatform recomputes it each time a
        // platform's enabled value is observed.
        viewModel.setMultiPlatform(false);
        // The start button follows the view model's start-enabled value; null values are ignored
        // so the button keeps its current state.
        viewModel.observeStartEnabled(this, enabled -> {
            if (enabled == null) {
                return;
            }
            startButton.setEnabled(enabled);
        });

        // While connecting, setConnecting locks the start button, platform rows and settings
        // button.
        viewModel.observeConnecting(this, isConnecting -> {
            if (isConnecting == null) {
                return;
            }
            setConnecting(isConnecting);
        });

        // Added last, after all views exist, because the callbacks write straight into the state
        // text views and the status line.
        registerListeners();
    }

    /**
     * The three rows are built first because updateSyncTip reads youtubeCheckBox and
     * showMultiPlatformNote needs facebookCheckBox (null when Facebook is off).
     */
    private void initViews() {
        initYoutube();
        initFacebook();
        initTwitch();

        startButton = findViewById(R.id.live_start_button);
        settingsButton = findViewById(R.id.live_settings);
        closeButton = findViewById(R.id.live_close);
        platformContainer = findViewById(R.id.multi_platform_container);
        statusText = findViewById(R.id.live_stream_status);
        syncTipText = findViewById(R.id.live_stream_sync_tip);
        startButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);

        // Needs both syncTipText and the YouTube check box, which are assigned above.
        updateSyncTip();
        initLoginInfo();
        showMultiPlatformNote();
        updateAddChannelTip();
    }

    /**
     * Each platform row is the same included layout, so the same child ids are looked up inside
     * that row's own root view.
     */
    private void initYoutube() {
        View youtubeView = findViewById(R.id.platform_youtube);
        youtubeCheckBox = youtubeView.findViewById(R.id.platform_live_check_box);
        youtubeIcon = youtubeView.findViewById(R.id.platform_platform_icon);
        youtubeAvatarContainer = youtubeView.findViewById(R.id.platform_avatar_name_container);
        youtubeAvatar = youtubeView.findViewById(R.id.platform_avatar_iv);
        youtubeNickName = youtubeView.findViewById(R.id.platform_nick_name);
        youtubeAddChannel = youtubeView.findViewById(R.id.platform_add_channel_btn);
        youtubeTitleContainer = youtubeView.findViewById(R.id.platform_title_and_loading_container);
        youtubeLiveTitle = youtubeView.findViewById(R.id.platform_live_title_tv);
        youtubeLoadingContainer = youtubeView.findViewById(R.id.platform_loading_container);
        youtubeStateText = youtubeView.findViewById(R.id.platform_start_live_state_tv);
        youtubeLoadingIcon = youtubeView.findViewById(R.id.platform_start_live_loading);
        youtubeTitleLayout = youtubeView.findViewById(R.id.platform_live_title_container);

        youtubeIcon.setImageResource(R.drawable.durec_multi_platform_youtube_icon);

        // Runs for programmatic setChecked calls as well as taps, so login updates that check or
        // uncheck the box also persist that value and push it to the view model.
        youtubeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Logger.debug("mltcstlvnfsttngctvty", "mYtbCheckBox.isChecked() = " + isChecked);
            MultiCastSettings.getInstance().setYoutubeChecked(isChecked);
            viewModel.setYoutubeEnabled(isChecked);
        });
        // The click listener runs only for user taps, after the box has toggled, so isChecked
        // already holds the new value and only user choices are tracked.
        youtubeCheckBox.setOnClickListener(view ->
                MultiCastEventTracker.trackCheckChanged("youtube", youtubeCheckBox.isChecked())
        );
        // One listener serves both the add-channel button and the title, telling them apart by
        // view id.
        youtubeAddChannel.setOnClickListener(youtubeClickListener);
        youtubeLiveTitle.setOnClickListener(youtubeClickListener);
        youtubeAddChannel.setText(channelLinkText());

        // When YouTube is enabled, selects code 1 in the config and shows the sync tip only if the
        // feature flag is on and LiveSyncSupport reports support; disabling deselects code 1 and
        // hides the tip.
        viewModel.observeYoutubeEnabled(this, enabled -> {
            if (enabled == null) {
                return;
            }

            updateMultiPlatform();

            if (enabled) {
                multiCastConfig.select(1);
            } else {
                multiCastConfig.deselect(1);
            }
            if (AppFeatures.liveSyncEnabled && enabled && LiveSyncSupport.isSupported()) {
                syncTipText.setVisibility(View.VISIBLE);
                // The shown event is tracked only the first time the tip becomes visible.
                if (!syncTipShown) {
                    YoutubeRepairHelper.trackSyncTipShown();
                    syncTipShown = true;
                }
            } else {
                syncTipText.setVisibility(View.GONE);
            }
        });
        viewModel.observeYoutubeTitle(this, title -> setLiveTitle(youtubeLiveTitle, title));
        // Puts a default title into the view model at start-up; onActivityResult calls this again
        // when the edited YouTube title is empty.
        updateYoutubeLiveTitle();

        // Maps the row's state code (0 idle, 1 checking, 2 checked, 3 failed, 4 cancelled) onto
        // its loading icon and text.
        viewModel.observeYoutubeState(this, youtubeState -> {
            if (youtubeState == null) {
                return;
            }
            updateStateView(youtubeLoadingContainer, youtubeLoadingIcon,
                    youtubeStateText, youtubeState);
        });
    }

    /**
     * Chooses the title shown in the YouTube row: with no game info or a blank game category it is
     * the plain "live with app" string; otherwise a title formatted from the game's name and the
     * app name.
     */
    private void updateYoutubeLiveTitle() {
        GameInfo gameInfo = YoutubeLiveManager.getInstance().getGameInfo();
        String defaultTitle = getString(R.string.durec_live_with_app,getString(R.string.app_name));
        String gameTitle = defaultTitle;
        if (gameInfo != null && !YoutubeUtils.isBlank(gameInfo.gameCategory)) {
            gameTitle = getString(R.string.durec_youtube_live_title_with_game_category_default,
                    gameInfo.gameName,getString(R.string.app_name));
        }
        // Only the view model is updated; the config's YouTube title stays empty until startLive
        // copies the row's text into it.
        viewModel.setYoutubeTitle(gameTitle);
    }

    private void initFacebook() {
        View facebookView = findViewById(R.id.platform_facebook);
        //Do not add facebook platform,when it's disabled
        facebookAvailable = MultiCastSettings.getInstance().isFacebookAvailable();
        // The config's Facebook live follows the availability setting even when the row is hidden.
        multiCastConfig.facebookLive.setEnabled(facebookAvailable);
        // With Facebook unavailable, the row is hidden, its enabled value forced to false, and no
        // views or observers are set up for it.
        if (!facebookAvailable) {
            viewModel.setFacebookEnabled(false);
            facebookView.setVisibility(View.GONE);
            return ;
        }
        facebookCheckBox = facebookView.findViewById(R.id.platform_live_check_box);
        facebookIcon = facebookView.findViewById(R.id.platform_platform_icon);
        facebookAvatarContainer = facebookView.findViewById(R.id.platform_avatar_name_container);
        facebookAvatar = facebookView.findViewById(R.id.platform_avatar_iv);
        facebookNickName = facebookView.findViewById(R.id.platform_nick_name);
        facebookAddChannel = facebookView.findViewById(R.id.platform_add_channel_btn);
        facebookTitleContainer = facebookView.findViewById(R.id.platform_title_and_loading_container);
        facebookLiveTitle = facebookView.findViewById(R.id.platform_live_title_tv);
        facebookLoadingContainer = facebookView.findViewById(R.id.platform_loading_container);
        facebookStateText = facebookView.findViewById(R.id.platform_start_live_state_tv);
        facebookLoadingIcon = facebookView.findViewById(R.id.platform_start_live_loading);
        facebookTitleLayout = facebookView.findViewById(R.id.platform_live_title_container);

        facebookIcon.setImageResource(R.drawable.durec_multi_platform_facebook_icon);
        facebookCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Logger.debug("mltcstlvnfsttngctvty", "mFbCheckBox.isChecked() = " + isChecked);
            MultiCastSettings.getInstance().setFacebookChecked(isChecked);
            viewModel.setFacebookEnabled(isChecked);
        });
        facebookCheckBox.setOnClickListener(view ->
                MultiCastEventTracker.trackCheckChanged("facebook", facebookCheckBox.isChecked())
        );
        facebookAddChannel.setOnClickListener(facebookClickListener);
        facebookLiveTitle.setOnClickListener(facebookClickListener);
        facebookAddChannel.setText(channelLinkText());

        // Starts with a hint string; onActivityResult puts the hint back whenever the edited
        // Facebook title is empty.
        facebookLiveTitle.setText(R.string.durec_fb_live_title_hint);
        // Selects or deselects code 2 in the config, mirroring the YouTube observer without the
        // sync tip.
        viewModel.observeFacebookEnabled(this, enabled -> {
            if (enabled == null) {
                return;
            }
            updateMultiPlatform();

            if (enabled) {
                multiCastConfig.select(2);
            } else {
                multiCastConfig.deselect(2);
            }
        });
        viewModel.observeFacebookTitle(this, title -> setLiveTitle(facebookLiveTitle, title));
        viewModel.observeFacebookState(this, facebookState -> {
            if (facebookState == null) {
                return;
            }
            updateStateView(facebookLoadingContainer, facebookLoadingIcon,
                    facebookStateText, facebookState);
        });
    }

    private void initTwitch() {
        View twitchView = findViewById(R.id.platform_twitch);
        twitchCheckBox = twitchView.findViewById(R.id.platform_live_check_box);
        twitchIcon = twitchView.findViewById(R.id.platform_platform_icon);
        twitchAvatarContainer = twitchView.findViewById(R.id.platform_avatar_name_container);
        twitchAvatar = twitchView.findViewById(R.id.platform_avatar_iv);
        twitchNickName = twitchView.findViewById(R.id.platform_nick_name);
        twitchAddChannel = twitchView.findViewById(R.id.platform_add_channel_btn);
        twitchTitleContainer = twitchView.findViewById(R.id.platform_title_and_loading_container);
        twitchLiveTitle = twitchView.findViewById(R.id.platform_live_title_tv);
        twitchLoadingContainer = twitchView.findViewById(R.id.platform_loading_container);
        twitchStateText = twitchView.findViewById(R.id.platform_start_live_state_tv);
        twitchLoadingIcon = twitchView.findViewById(R.id.platform_start_live_loading);
        twitchTitleLayout = twitchView.findViewById(R.id.platform_live_title_container);

        twitchIcon.setImageResource(R.drawable.durec_multi_platform_twitch_icon);
        twitchCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Logger.debug("mltcstlvnfsttngctvty", "mTwitchCheckBox.isChecked() = " + isChecked);
            MultiCastSettings.getInstance().setTwitchChecked(isChecked);
            viewModel.setTwitchEnabled(isChecked);
        });
        twitchCheckBox.setOnClickListener(view ->
                MultiCastEventTracker.trackCheckChanged("twitch", twitchCheckBox.isChecked())
        );
        twitchAddChannel.setOnClickListener(twitchClickListener);
        twitchLiveTitle.setOnClickListener(twitchClickListener);
        twitchAddChannel.setText(channelLinkText());

        // The same default title onActivityResult restores when the edited Twitch title is empty.
        twitchLiveTitle.setText(getString(R.string.durec_live_with_app,getString(R.string.app_name)));
        // Selects or deselects code 4 in the config.
        viewModel.observeTwitchEnabled(this, enabled -> {
            if (enabled == null) {
                return;
            }
            updateMultiPlatform();

            if (enabled) {
                multiCastConfig.select(4);
            } else {
                multiCastConfig.deselect(4);
            }
        });
        viewModel.observeTwitchTitle(this, title -> setLiveTitle(twitchLiveTitle, title));
        viewModel.observeTwitchState(this, twitchState -> {
            if (twitchState == null) {
                return;
            }
            updateStateView(twitchLoadingContainer, twitchLoadingIcon,
                    twitchStateText, twitchState);
        });
    }

    /**
     * Each observer treats a null login info as logged out, updates the row, fills avatar and
     * nickname only when logged in, re-evaluates the add-channel tip and resets the row's state
     * view to idle (0).
     */
    private void initLoginInfo() {
        loginInfoViewModel = ViewModelProviders.of(this,
                new LoginInfoViewModel.Factory(AccountRepository.getInstance(this)))
                .get(LoginInfoViewModel.class);

        // Every login update also queues a fresh add-channel tip through updateAddChannelTip.
        loginInfoViewModel.observeYoutube(this, loginInfo -> {
            updateYoutubeState(loginInfo != null);
            if (loginInfo != null) {
                loadAvatar(youtubeAvatar, loginInfo.getAvatarUrl());
                setNickName(youtubeNickName, loginInfo.getNickName());
            }
            updateAddChannelTip();
            updateStateView(youtubeLoadingContainer, youtubeLoadingIcon,
                    youtubeStateText, 0);

        });
        // Facebook is observed only when available, because its views were never looked up
        // otherwise.
        if (facebookAvailable) {
            loginInfoViewModel.observeFacebook(this, loginInfo -> {
                updateFacebookState(loginInfo != null);
                if (loginInfo != null) {
                    loadAvatar(facebookAvatar, loginInfo.getAvatarUrl());
                    setNickName(facebookNickName, loginInfo.getNickName());
                }
                updateAddChannelTip();
                updateStateView(facebookLoadingContainer, facebookLoadingIcon,
                        facebookStateText, 0);

            });
        }
        loginInfoViewModel.observeTwitch(this, twitchLoginInfo -> {
            updateTwitchState(twitchLoginInfo != null);
            if (twitchLoginInfo != null) {
                // The config's Twitch live is given the current user before the row shows the
                // account.
                syncTwitchUser();
                loadAvatar(twitchAvatar, twitchLoginInfo.getAvatarUrl());
                setNickName(twitchNickName, twitchLoginInfo.getNickName());
            }
            updateAddChannelTip();
            updateStateView(twitchLoadingContainer, twitchLoadingIcon,
                    twitchStateText, 0);

        });
    }

    /**
     * Shows the sync tip only when the feature is on and supported, and then turns the app name
     * inside it into a link.
     */
    private void updateSyncTip() {
        if (!AppFeatures.liveSyncEnabled || !LiveSyncSupport.isSupported()) {
            syncTipText.setVisibility(View.GONE);
            return;
        }

        // Initial visibility follows the YouTube box; afterwards the YouTube enabled observer
        // keeps it in step.
        syncTipText.setVisibility(youtubeCheckBox.isChecked()?View.VISIBLE : View.GONE);

        final String appName = getString(R.string.rush_gaming_app_name);
        String orgSyncTipText = getString(R.string.durec_livestream_sync_tip, appName);

        SpannableString ss = new SpannableString(orgSyncTipText);
        // The formatted tip must contain the app name; if it does not, indexOf returns -1 and
        // setSpan rejects the range.
        int appNameStart = orgSyncTipText.indexOf(appName);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the app if its package is installed, otherwise offers an install dialog
                // for that package; the click is tracked either way.
                if (AppUtils.isAppInstalled(MultiCastCreateLiveActivity.this, "tv.live.gaming.rush")) {
                    AppUtils.openApp(MultiCastCreateLiveActivity.this, "tv.live.gaming.rush");
                } else {
                    String appName = getString(R.string.rush_gaming_app_name);
                    String msg = getString(R.string.durec_rush_gaming_download_dialog_msg, appName,appName);
                    LiveInstallDialog installDialog = new LiveInstallDialog(MultiCastCreateLiveActivity.this);
                    installDialog.setMessage(msg)
                            .download("tv.live.gaming.rush", "MultiCastCreateLive").show();
                }
                YoutubeRepairHelper.trackSyncTipClicked();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
                ds.clearShadowLayer();
            }
        }, appNameStart, appNameStart + appName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        syncTipText.setText(ss);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        syncTipText.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the tapped link from being drawn with a coloured box.
        syncTipText.setHighlightColor(getResources().getColor(R.color.durec_transparent));
        if (youtubeCheckBox.isChecked() && !syncTipShown) {
            YoutubeRepairHelper.trackSyncTipShown();
            syncTipShown = true;
        }
    }

    /**
     * Copies TwitchAccountInfo's current user into the config's Twitch live so the stream uses the
     * account the row shows.
     */
    private void syncTwitchUser() {
        //Sync the latest user information
        if (multiCastConfig != null) {
            multiCastConfig.twitchLive.setUser(TwitchAccountInfo.getCurrentUser());
        }
    }

    private void showMultiPlatformNote() {
        // The note is anchored to the Facebook check box, which is absent when Facebook is unavailable
        if (facebookCheckBox == null) {
            return;
        }
        // Queued only if settings say the note should be shown; after the default display it calls
        // setNoteShown(false) on the settings.
        tipQueue.add(new AnchoredTip(facebookCheckBox, R.string.durec_multiple_platform_note) {
            @Override
            boolean canShow() {
                return MultiCastSettings.getInstance().shouldShowNote();
            }

            @Override
            void show(GuideTipManager tipManager) {
                super.show(tipManager);
                MultiCastSettings.getInstance().setNoteShown(false);
            }
        });
    }

    /**
     * The tip is meant for exactly one logged-in platform: multiLoginEnabled means at least two
     * are logged in and noLoginEnabled means none, and canShow rejects both cases.
     */
    private void updateAddChannelTip() {
        boolean fbLoginEnabled = FacebookAccountManager.getInstance().isLoggedIn();
        boolean ytLoginEnabled = YoutubeAccountManager.getInstance(this).isLoggedIn();
        boolean twitchLoginEnabled = TwitchAccountManager.getInstance().isLoggedIn();
        boolean multiLoginEnabled = (fbLoginEnabled && ytLoginEnabled) || (fbLoginEnabled && twitchLoginEnabled)
                || (ytLoginEnabled && twitchLoginEnabled);
        boolean noLoginEnabled = !fbLoginEnabled && !ytLoginEnabled && !twitchLoginEnabled;
        // The anchor defaults to YouTube's add-channel button, which is visible whenever YouTube
        // is logged out; for example, with only Twitch logged in, the tip stays on the YouTube
        // row.
        View addChannelView = youtubeAddChannel;

        //Only YouTube logged in: show the add channel tip on the Facebook button, or on Twitch when Facebook is unavailable
        if (!noLoginEnabled && !multiLoginEnabled && ytLoginEnabled && !fbLoginEnabled) {
            // With only YouTube logged in its own add-channel button is GONE, so the tip moves to
            // Facebook's button, or to Twitch's when Facebook's row does not exist.
            addChannelView = facebookAvailable?facebookAddChannel:twitchAddChannel;
        }

        // The login flags are captured when the tip is built, so canShow judges the login state at
        // queue time, not at display time.
        tipQueue.add(new AnchoredTip(addChannelView,
                R.string.durec_one_more_channel_indicator) {
            @Override
            boolean canShow() {
                return MultiCastSettings.getInstance().shouldShowIndicator() &&
                        !multiLoginEnabled && !noLoginEnabled;
            }

            @Override
            void show(GuideTipManager tipManager) {
                // Unlike the base AnchoredTip.show, this tip is shifted by computePopupPosition
                // before display.
                tipManager.show(new GuideTipManager.Tip.Builder()
                        .setText(getString(textRes))
                        .setGravity(Gravity.BOTTOM)
                        .setOffset(computePopupPosition(anchor))
                        .setAnchor(anchor)
                        .build());
                tipManager.display();
                MultiCastSettings.getInstance().setIndicatorShown(false);
            }
        });

    }

    private android.graphics.Point computePopupPosition(View anchor) {
        //Move halfway towards the horizontal center
        int centerX = findViewById(R.id.multi_platform_container).getWidth() / 2;
        android.graphics.Point loc = OrbitMath.getLocationOf(anchor);
        // Moves the x coordinate half the distance toward the container's center, with integer
        // division truncating toward zero; for a 1000-wide container (center 500), x 100 becomes
        // 300 and x 800 becomes 650.
        loc.x = loc.x + (centerX - loc.x) / 2;

        return loc;
    }

    /**
     * On logout setCheckBoxEnabled unchecks the box, and the checked-change listener saves that
     * false to settings, so logging back in restores an unchecked box unless the add-channel flow
     * set youtubeAccountPending.
     */
    private void updateYoutubeState(boolean isLoggedIn) {
        setCheckBoxEnabled(youtubeCheckBox, isLoggedIn);
        boolean checked;
        if (youtubeAccountPending) {
            checked = true;
            youtubeAccountPending = false;
        } else {
            checked = MultiCastSettings.getInstance().isYoutubeChecked();
        }
        // The chosen value is applied only when logged in; when logged out the box was already
        // cleared above.
        syncYoutubeChecked(isLoggedIn, checked);
        // A logged-in row shows avatar, name and title; a logged-out row shows only the
        // add-channel button.
        youtubeAvatarContainer.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        youtubeAddChannel.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        youtubeTitleLayout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
    }

    /**
     * Same steps as updateYoutubeState, using the Facebook row, its pending flag and its saved
     * setting.
     */
    private void updateFacebookState(boolean isLoggedIn) {
        setCheckBoxEnabled(facebookCheckBox, isLoggedIn);
        boolean checked;
        if (facebookAccountPending) {
            checked = true;
            facebookAccountPending = false;
        } else {
            checked = MultiCastSettings.getInstance().isFacebookChecked();
        }
        syncFacebookChecked(isLoggedIn, checked);
        facebookAvatarContainer.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
        facebookAddChannel.setVisibility(isLoggedIn ? View.GONE : View.VISIBLE);
        facebookTitleLayout.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
    }

    /**
     * Same steps as updateYoutubeState, using the Twitch row, its pending flag and its saved
     * setting.
     */
    private void updateTwitchState(boolean loggedIn) {
        setCheckBoxEnabled(twitchCheckBox, loggedIn);
        boolean checked;
        if (twitchAccountPending) {
            checked = true;
            twitchAccountPending = false;
        } else {
            checked = MultiCastSettings.getInstance().isTwitchChecked();
        }
        syncTwitchChecked(loggedIn, checked);
        twitchAvatarContainer.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
        twitchAddChannel.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
        twitchTitleLayout.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
    }

    /**
     * Logging out unchecks the box before disabling it, so a disabled platform is never left
     * selected; a null box (Facebook unavailable) is skipped.
     */
    private void setCheckBoxEnabled(CheckBox checkBox, boolean isLoggedIn) {
        if (checkBox == null) {
            return;
        }
        if (!isLoggedIn) {
            checkBox.setChecked(false);
        }
        checkBox.setEnabled(isLoggedIn);
    }

    /**
     * The settings button is made INVISIBLE rather than GONE, so it keeps its space and the header
     * layout does not shift while connecting.
     */
    private void setConnecting(boolean connecting) {
        startButton.setEnabled(!connecting);
        startButton.setText(connecting ? R.string.durec_common_Connecting :
                R.string.durec_common_start);
        platformContainer.setEnabled(!connecting);
        settingsButton.setVisibility(connecting ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Does nothing when logged out, which leaves the unchecked state from setCheckBoxEnabled in
     * place.
     */
    private void syncYoutubeChecked(boolean isLoggedIn, boolean checked) {
        if (youtubeCheckBox == null) {
            return;
        }
        if (isLoggedIn) {
            youtubeCheckBox.setChecked(checked);
        }
    }

    private void syncFacebookChecked(boolean isLoggedIn, boolean checked) {
        if (facebookCheckBox == null) {
            return;
        }
        if (isLoggedIn) {
            facebookCheckBox.setChecked(checked);
        }
    }

    private void syncTwitchChecked(boolean isLoggedIn, boolean checked) {
        if (twitchCheckBox == null) {
            return;
        }
        if (isLoggedIn ) {
            twitchCheckBox.setChecked(checked);
        }
    }

    /**
     * An empty or null URL shows the default icon at once; otherwise the image loader shows the
     * same icon while loading and if loading fails.
     */
    private void loadAvatar(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.durec_live_default_icon_big);
        } else {
            ImageLoader.with(this)
                    .load(url)
                    .transform(new AvatarTransformation(url))
                    .placeholder(R.drawable.durec_live_default_icon_big)
                    .error(R.drawable.durec_live_default_icon_big)
                    .into(imageView);
        }
    }

    private void setNickName(TextView nick, String nickName) {
        if (nick == null) {
            return;
        }
        nick.setText(nickName);
    }

    /**
     * The null guard covers the Facebook title, which is never looked up when Facebook is
     * unavailable.
     */
    private void setLiveTitle(TextView button, String title) {
        if (button == null) {
            return;
        }
        button.setText(title);
    }

    /**
     * Number of selected live is greater than 1,start multi-stream
     */
    private void updateMultiPlatform() {
        // Counts enabled platforms: YouTube and Twitch give 2, so multi-platform is on; Facebook
        // alone gives 1, so it is off.
        int liveCount = (viewModel.isYoutubeEnabled()?1:0) + (viewModel.isFacebookEnabled()?1:0) + (viewModel.isTwitchEnabled()?1:0);
        if (liveCount >= 2) {
            viewModel.setMultiPlatform(true);
        } else {
            viewModel.setMultiPlatform(false);
        }
    }

    /**
     * @param stateContainer container to decide whether the loading view is visible
     * @param loadingIcon image of checking
     * @param stateText text to show the state
     * @param state check result of youtube,facebook or twitch
     */
    private void updateStateView(View stateContainer, ImageView loadingIcon, TextView stateText, int state) {
        // Returns early for rows whose views were never looked up; state codes other than 0 to 4
        // leave the row unchanged.
        if (loadingIcon == null || stateText == null) {
            return;
        }
        switch (state) {
            // idle
            case 0:
                // Idle hides the row with INVISIBLE, so the row keeps its height.
                stateContainer.setVisibility(View.INVISIBLE);
                break;
            // checking
            case 1:
                stateContainer.setVisibility(View.VISIBLE);
                loadingIcon.setImageResource(R.drawable.durec_multi_live_start_loading_icon);
                // Checking starts the shared endless rotation; each later state calls
                // clearAnimation on the icon.
                loadingIcon.startAnimation(loadingAnimation());
                stateText.setText(R.string.durec_checking);
                // Colours are ARGB ints with full alpha: grey for checking and cancelled, green
                // for checked, red for failed.
                stateText.setTextColor(0xff535353);
                break;
            // checked
            case 2:
                stateContainer.setVisibility(View.VISIBLE);
                loadingIcon.setImageResource(R.drawable.durec_multi_live_start_success_icon);
                loadingIcon.clearAnimation();
                stateText.setText(R.string.durec_checked);
                stateText.setTextColor(0xff569f3c);
                break;
            // failed
            case 3:
                stateContainer.setVisibility(View.VISIBLE);
                loadingIcon.setImageResource(R.drawable.durec_multi_live_start_failed_icon);
                loadingIcon.clearAnimation();
                stateText.setText(R.string.durec_fail_to_conenct);
                stateText.setTextColor(0xffee2c2c);
                break;
            // cancelled
            case 4:
                stateContainer.setVisibility(View.VISIBLE);
                loadingIcon.setImageResource(R.drawable.durec_multi_live_start_cancelled_icon);
                loadingIcon.clearAnimation();
                stateText.setText(R.string.durec_multicast_cancel);
                stateText.setTextColor(0xff535353);
                break;
        }

    }

    /**
     * The leading plus sign and two spaces are prefixed to the localized link text for every row's
     * add-channel button.
     */
    private String channelLinkText() {
        return  "+  " + getResources().getString(R.string.durec_link_channel);
    }

    private RotateAnimation loadingAnimation() {
        if (rotateAnimation == null) {
            // One full turn around the view's center every 1000 ms at constant speed, restarting
            // forever until clearAnimation is called.
            rotateAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatMode(Animation.RESTART);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
        }
        return rotateAnimation;
    }

    /**
     * Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that is
     * not an Activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MultiCastCreateLiveActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The live stream starts only with a network connection; on mobile data the user must confirm
     * first, and cancelling just closes the dialog.
     */
    private void onStartClicked() {
        if (!NetworkUtils.isConnected(this, true)) {
            ToastUtils.showToast(R.string.durec_network_error);
            return;
        }

        // 4: mobile network
        if (NetworkUtils.getNetworkType(this) == 4) {
            showMobileNetworkDialog(this, getString(R.string.durec_use_mobile_network_with_live_stream), (dialog, which) -> {
                startLive();
                trackStart();
                dialog.dismiss();
            }, (dialog, which) -> dialog.dismiss());
        } else {
            startLive();
            trackStart();
        }

    }

    private void startLive() {
        // Recorded before the controller starts so onLiveFinished measures from the user's start
        // request.
        startTime = System.currentTimeMillis();
        // A title never edited, or left blank, goes out as its row shows it.
        if (TextUtils.isEmpty(multiCastConfig.liveInfo.getYoutubeTitle())) {
            multiCastConfig.liveInfo.setYoutubeTitle(youtubeLiveTitle.getText().toString());
        }
        if (TextUtils.isEmpty(multiCastConfig.liveInfo.getTwitchTitle())) {
            multiCastConfig.liveInfo.setTwitchTitle(twitchLiveTitle.getText().toString());
        }
        // Results come back asynchronously through the listeners added in registerListeners.
        liveController.start();
    }

    /**
     * Reads the selection from the config rather than from the check boxes, so it reports what the
     * enabled observers selected.
     */
    private void trackStart() {
        boolean youtubeChecked = multiCastConfig.isSelected(1);
        boolean facebookChecked = multiCastConfig.isSelected(2);
        boolean twitchChecked = multiCastConfig.isSelected(4);

        MultiCastEventTracker.trackStart(youtubeChecked,facebookChecked,
                twitchChecked);
        RecordEventTracker.trackStart(youtubeChecked,facebookChecked,
                twitchChecked);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.live_close) {
            onExitRequested();
        } else if (id == R.id.live_settings) {
            // The settings screen gets the same shared config object that this screen uses.
            MultiCastSettingActivity.start(this, multiCastConfig);
            MultiCastEventTracker.trackSettingsClick();
        } else if (id == R.id.live_start_button) {
            onStartClicked();
        }
    }

    @Override
    public void finish() {
        super.finish();

        // A stream that has already started keeps the LiveManager state; otherwise closing this
        // screen releases it.
        if (liveController != null && !liveController.isStarted()) {
            LiveManager.release(this);
        }
    }

    /**
     * With no controller or an idle one the screen closes; otherwise only cancel is called and the
     * screen is not finished in this branch.
     */
    private void onExitRequested() {
        if (liveController == null || liveController.isIdle()) {
            finish();
            return;
        }

        liveController.cancel();
    }

    private void showMobileNetworkDialog(Context context, String text, DialogInterface.OnClickListener commitListener,
                                         DialogInterface.OnClickListener cancelListener) {
        // Reuses the emoji dialog layout with its title hidden and a warning icon, then hands the
        // view to ConfirmDialog with the given button listeners.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.durec_emoji_dialog, null);

        View emojiTitle = dialogView.findViewById(R.id.emoji_title);
        emojiTitle.setVisibility(View.GONE);

        ImageView emojiIcon = dialogView.findViewById(R.id.emoji_icon);
        emojiIcon.setImageResource(R.drawable.durec_emoji_dialog_warn);

        TextView emojiText = dialogView.findViewById(R.id.emoji_message);
        emojiText.setText(text);

        new ConfirmDialog.ConfirmDialogBuilder(context)
                .setView(dialogView)
                .setPositiveButton(R.string.durec_common_confirm, commitListener)
                .setNegativeButton(R.string.durec_common_cancel, cancelListener)
                .setCancelable(true)
                .show();
    }

    /**
     * The controller comes from LiveManager and is not owned by this activity, so every listener
     * added here must be removed in unregisterListeners.
     */
    private void registerListeners() {
        liveController.addLiveStateListener(liveStateListener);
        liveController.addLiveErrorListener(liveErrorListener);
        liveController.addYoutubeCallback(youtubeCallback);
        liveController.addFacebookCallback(facebookCallback);
        liveController.addTwitchCallback(twitchCallback);
        liveController.addPlatformStateListener(multiCastStateListener);
        liveController.addStreamUrlListener(streamUrlListener);
    }

    private void unregisterListeners() {
        liveController.removeLiveStateListener(liveStateListener);
        liveController.removeLiveErrorListener(liveErrorListener);
        liveController.removeYoutubeCallback(youtubeCallback);
        liveController.removeFacebookCallback(facebookCallback);
        liveController.removeTwitchCallback(twitchCallback);
        liveController.removePlatformStateListener(multiCastStateListener);
        liveController.removeStreamUrlListener(streamUrlListener);
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed so the controller no longer calls into this destroyed activity's
        // views.
        super.onDestroy();
        unregisterListeners();
        if (tipQueue != null) {
            // clear also detaches the tip manager's listener and dismisses any tip on screen.
            tipQueue.clear();
        }
    }

    /**
     * Back behaves like the close button: cancel a running connection, or close when idle.
     */
    @Override
    public void onBackPressed() {
        onExitRequested();
    }

    @Override
    public String getPageName() {
        return "multicast_liveinfo_setting";
    }

    @Override
    protected String getAffinity() {
        return "multicast";
    }

    /**
     * Add-channel sets the pending flag before sign-in, so the next login update checks the
     * YouTube box; the title opens the editor with the shared config, and onActivityResult
     * re-reads the titles from the config on RESULT_OK.
     */
    private View.OnClickListener youtubeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.platform_add_channel_btn) {
                youtubeAccountPending = true;
                YoutubeAccountManager.getInstance(MultiCastCreateLiveActivity.this).signIn(null);
                MultiCastEventTracker.trackAddChannel("youtube");
                RecordEventTracker.trackChannelClick("youtube");
            } else if (id == R.id.platform_live_title_tv) {
                MultiCastYoutubeEditorActivity.start(MultiCastCreateLiveActivity.this,
                        1, multiCastConfig);
                MultiCastEventTracker.trackEditChannel("youtube");
            }
        }
    };

    /**
     * Same dispatch as the YouTube listener, for the Facebook row.
     */
    private View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.platform_add_channel_btn) {
                facebookAccountPending = true;
                FacebookAccountManager.getInstance().signIn(null);
                MultiCastEventTracker.trackAddChannel("facebook");
                RecordEventTracker.trackChannelClick("facebook");
            } else if (id == R.id.platform_live_title_tv) {
                MultiCastFacebookEditorActivity.start(MultiCastCreateLiveActivity.this,
                        2, multiCastConfig);
                MultiCastEventTracker.trackEditChannel("facebook");
            }
        }
    };

    /**
     * Same dispatch as the YouTube listener, for the Twitch row.
     */
    private View.OnClickListener twitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.platform_add_channel_btn) {
                twitchAccountPending = true;
                TwitchAccountManager.getInstance().signIn(null);
                MultiCastEventTracker.trackAddChannel("twitch");
                RecordEventTracker.trackChannelClick("twitch");
            } else if (id == R.id.platform_live_title_tv) {
                MultiCastTwitchEditorActivity.start(MultiCastCreateLiveActivity.this,
                        3, multiCastConfig);
                MultiCastEventTracker.trackEditChannel("twitch");
            }
        }
    };

    /**
     * Only stream start and stop reach the view model here; the connecting state is driven through
     * the view model's own connecting value.
     */
    private LiveStateNotifier.LiveStateListener liveStateListener = new LiveStateNotifier.LiveStateListener() {
        @Override
        public void onConnecting() {

        }

        @Override
        public void onConnected() {

        }

        @Override
        public void onLiveStarted() {
            viewModel.setLiveInProgress(true);
        }

        @Override
        public void onLiveStopped() {
            viewModel.setLiveInProgress(false);
        }
    };

    /**
     * Each stream error shows a message in the status line and is tracked under the "rtmp"
     * category; onError does nothing here.
     */
    private LiveStateNotifier.LiveErrorListener liveErrorListener = new LiveStateNotifier.LiveErrorListener() {
        @Override
        public void onError(LiveErrorCode errorCode, String errorMessage) {
        }

        @Override
        public void onNeedMobilePermission() {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.durec_no_permission_tip);
            MultiCastEventTracker.trackError("onNeedMobilePermission");
            RecordEventTracker.trackStreamError("rtmp","onNeedMobilePermission");
        }

        @Override
        public void onConnectServerFailed() {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.durec_stream_server_connection_lost);
            MultiCastEventTracker.trackError("onConnectServerFailed");
            RecordEventTracker.trackStreamError("rtmp","onConnectServerFailed");
            
        }

        @Override
        public void onMediaFailed(Exception e) {
            // A null exception or empty message falls back to the try-later string; otherwise the
            // exception's message is shown and tracked as is.
            String errMsg = e == null ? "" : e.getMessage();
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(TextUtils.isEmpty(errMsg) ? getString(R.string.durec_try_later) : errMsg);
            MultiCastEventTracker.trackError("onMediaFailed:" + errMsg);
            RecordEventTracker.trackStreamError("rtmp","onMediaFailed:" + errMsg);
            
        }

        @Override
        public void onLiveFinished() {
            // Elapsed milliseconds divided by 1000 truncate to whole seconds, e.g. 95400 ms gives
            // 95, which is then cast to int for both trackers.
            long duration = (System.currentTimeMillis() - startTime) / 1000;
            MultiCastEventTracker.trackDuration((int) duration);
            RecordEventTracker.trackDuration((int) duration);
            finish();
        }
    };

    /**
     * Every YouTube failure marks the row failed (state 3) and writes a reason into the row's
     * state text; some cases also open a dialog or an authorization screen.
     */
    private YoutubeCallback youtubeCallback = new YoutubeCallback() {
        @Override
        public void onUserEnabledFailed() {
            viewModel.setYoutubeState(3);
            youtubeStateText.setText(R.string.durec_failed_to_connect_youtube);
            YoutubeDialogs.showFailedToConnectDialog(MultiCastCreateLiveActivity.this);
            LiveEventTracker.trackConnectFailed();
            // If a re-authorization was pending, this failure also clears that flag and records a
            // retry.
            if (DonationConfig.isYoutubeReauthPending()) {
                DonationConfig.setYoutubeReauthPending(false);
                LiveEventTracker.trackConnectRetry();
            }
            MultiCastEventTracker.trackPlatformEvent("youtube", "onUserEnabledFailed");
            RecordEventTracker.trackPlatformError("youtube", "onUserEnabledFailed");
            
        }

        @Override
        public void onTimeout() {
            viewModel.setYoutubeState(3);
            youtubeStateText.setText(R.string.durec_failed_to_connect_youtube);
            MultiCastEventTracker.trackPlatformEvent("youtube", "onTimeout");
            RecordEventTracker.trackPlatformError("youtube", "onTimeout");
        }

        @Override
        public void onQuotaExceeded() {
            viewModel.setYoutubeState(3);
            youtubeStateText.setText(R.string.durec_live_enabled__by_youtube_reason);
            MultiCastEventTracker.trackPlatformEvent("youtube", "onQuotaExceeded");
            RecordEventTracker.trackPlatformError("youtube", "onQuotaExceeded");
        }

        @Override
        public void onNeedUserEnabled() {
            viewModel.setYoutubeState(3);
            youtubeStateText.setText(R.string.durec_fail_to_conenct);
            YoutubeDialogs.showVerifiedAccountDialog(MultiCastCreateLiveActivity.this);
            MultiCastEventTracker.trackPlatformEvent("youtube", "onNeedUserEnabled");
            RecordEventTracker.trackPlatformError("youtube", "onNeedUserEnabled");
        }

        @Override
        public void onServerError() {
            viewModel.setYoutubeState(3);
            youtubeStateText.setText(R.string.durec_live_enabled__by_youtube_reason);
            MultiCastEventTracker.trackPlatformEvent("youtube", "onServerError");
            RecordEventTracker.trackPlatformError("youtube", "onServerError");
        }

        @Override
        public void onInvalidTitle(String reason) {
            // An empty or null reason falls back to the generic YouTube connection failure text.
            reason = TextUtils.isEmpty(reason) ?
                    getString(R.string.durec_failed_to_connect_youtube) : reason;
            viewModel.setYoutubeState(3);
            youtubeStateText.setText(reason);
            MultiCastEventTracker.trackPlatformEvent("youtube", "onInvalidTitle");
            RecordEventTracker.trackPlatformError("youtube", "onInvalidTitle");
        }

        @Override
        public void onInvalidDesc(String reason) {
            reason = TextUtils.isEmpty(reason) ?
                    getString(R.string.durec_failed_to_connect_youtube) : reason;
            viewModel.setYoutubeState(3);
            youtubeStateText.setText(reason);
            MultiCastEventTracker.trackPlatformEvent("youtube", "onInvalidDesc");
            RecordEventTracker.trackPlatformError("youtube", "onInvalidDesc");
        }

        @Override
        public void onInvalidEndTime(String message) {
            MultiCastEventTracker.trackEndTimeTip();
            YoutubeDialogs.showFixProblemDialog(MultiCastCreateLiveActivity.this);
            viewModel.setYoutubeState(3);
            youtubeStateText.setText(message);
            MultiCastEventTracker.trackPlatformEvent("youtube", "onInvalidEndTime");
            RecordEventTracker.trackPlatformError("youtube", "onInvalidEndTime");
        }

        @Override
        public void onNeedUserAuth(Intent intent) {
            viewModel.setYoutubeState(3);
            youtubeStateText.setText(R.string.durec_fail_to_conenct);
            // Passes the platform's authorization intent on to YoutubeAuthorizationActivity,
            // tagged with this screen's source name.
            YoutubeAuthorizationActivity.start(MultiCastCreateLiveActivity.this, intent,"live_stream_create");
            MultiCastEventTracker.trackPlatformEvent("youtube", "onNeedUserAuth");
            RecordEventTracker.trackPlatformError("youtube", "onNeedUserAuth");
        }

        @Override
        public void onAccountEmpty() {
            viewModel.setYoutubeState(3);
            youtubeStateText.setText(R.string.durec_account_happen_problem_prompt);
            MultiCastEventTracker.trackPlatformEvent("youtube", "onAccountEmpty");
            RecordEventTracker.trackPlatformError("youtube", "onAccountEmpty");
        }

        @Override
        public void onOtherException(String reason) {
            // Only null falls back to the generic text; an empty reason is shown and tracked as
            // is.
            reason = reason == null ? getString(R.string.durec_failed_to_connect_youtube) : reason;
            viewModel.setYoutubeState(3);
            youtubeStateText.setText(reason);
            MultiCastEventTracker.trackPlatformEvent("youtube", "onOtherException:" + reason);
            RecordEventTracker.trackPlatformError("youtube", "onOtherException:" + reason);
        }
    };

    private FacebookCallback facebookCallback = new FacebookCallback() {
        @Override
        public void onNeedLogin() {
            // Clears the account manager's need-login flag before the row is marked failed.
            FacebookAccountManager.getInstance().setNeedLogin(false);
            viewModel.setFacebookState(3);
            facebookStateText.setText(R.string.durec_account_happen_problem_prompt);
            MultiCastEventTracker.trackPlatformEvent("facebook", "onNeedLogin");
            RecordEventTracker.trackPlatformError("facebook", "onNeedLogin");
        }

        @Override
        public void onTimeout() {
            viewModel.setFacebookState(3);
            facebookStateText.setText(R.string.durec_failed_to_connect_facebook);
            MultiCastEventTracker.trackPlatformEvent("facebook", "onTimeout");
            RecordEventTracker.trackPlatformError("facebook", "onTimeout");
        }

        @Override
        public void onLackLivePermission() {
            viewModel.setFacebookState(3);
            facebookStateText.setText(R.string.durec_no_publish_permission_in_page);

            // After a missing-permission failure, privacy and page are reset and the config's
            // Facebook live loses its listeners.
            resetFacebookSettings();

            MultiCastEventTracker.trackPlatformEvent("facebook", "onLackLivePermission");
            RecordEventTracker.trackPlatformError("facebook", "onLackLivePermission");
        }

        @Override
        public void onOtherException(Exception e) {
            viewModel.setFacebookState(3);
            facebookStateText.setText(R.string.durec_failed_to_connect_facebook);
            // A null exception is tracked with an empty message.
            String errorMsg = e == null ? "" : e.getMessage();
            MultiCastEventTracker.trackPlatformEvent("facebook", "onOtherException:" + errorMsg);
            RecordEventTracker.trackPlatformError("facebook", "onOtherException:" + errorMsg);
        }
    };

    private TwitchCallback twitchCallback = new TwitchCallback() {
        @Override
        public void onNeedLogin() {
            // Clears the Twitch account manager's need-login flag before the row is marked failed.
            TwitchAccountManager.getInstance().setNeedLogin(false);
            viewModel.setTwitchState(3);
            twitchStateText.setText(R.string.durec_twitch_live_need_login);
            MultiCastEventTracker.trackPlatformEvent("twitch", "onNeedLogin");
            RecordEventTracker.trackPlatformError("twitch", "onNeedLogin");
        }

        @Override
        public void onTimeout() {
            viewModel.setTwitchState(3);
            twitchStateText.setText(R.string.durec_fail_to_connect_twitch);
            MultiCastEventTracker.trackPlatformEvent("twitch", "onTimeout");
            RecordEventTracker.trackPlatformError("twitch", "onTimeout");
        }

        @Override
        public void onOtherException(Exception e) {
            viewModel.setTwitchState(3);
            twitchStateText.setText(R.string.durec_fail_to_connect_twitch);
            String errorMsg = e == null ? "" : e.getMessage();
            MultiCastEventTracker.trackPlatformEvent("twitch", "onOtherException:" + errorMsg);
            RecordEventTracker.trackPlatformError("twitch", "onOtherException:" + errorMsg);
        }
    };

    /**
     * Maps controller progress to per-row state codes: checking 1, checked 2, cancelled 4; an
     * overall failure only sets the status line.
     */
    private MultiCastLiveController.StateListener multiCastStateListener = new MultiCastLiveController.StateListener() {
        @Override
        public void onPlatformChecking(int platform) {
            updatePlatformState(platform, 1);
            // A new check hides any earlier error left in the status line.
            statusText.setVisibility(View.GONE);
        }

        @Override
        public void onPlatformChecked(int platform) {
            updatePlatformState(platform, 2);
        }

        @Override
        public void onStateFailed() {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(R.string.durec_fail_to_conenct);
        }

        @Override
        public void onPlatformCancelled(int platform) {
            updatePlatformState(platform, 4);
        }

        // platform: 1 youtube, 2 facebook, 4 twitch
        private void updatePlatformState(int platform, int state) {
            // Platform codes other than 1, 2 and 4 are ignored.
            switch (platform) {
                case 1:
                    viewModel.setYoutubeState(state);
                    break;
                case 2:
                    viewModel.setFacebookState(state);
                    break;
                case 4:
                    viewModel.setTwitchState(state);
                    break;
            }

        }
    };
    /**
     * Only a failure is handled: the status line shows a connection-lost message and the error is
     * tracked under the "recorder" category.
     */
    private MultiCastLiveController.StreamUrlListener streamUrlListener = new MultiCastLiveController.StreamUrlListener() {
        @Override
        public void onFetchStreamUrlDone() {

        }

        @Override
        public void onFetchStreamUrlFailed(String errorMessage) {
            Logger.debug("mltcstlvnfsttngctvty", "onFetchStreamUrlFailed:" + errorMessage);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.durec_server_connection_lost,getString(R.string.app_name)));
            MultiCastEventTracker.trackFailure(errorMessage);
            RecordEventTracker.trackStreamError("recorder",errorMessage);
        }
    };

    /**
     * Shows guide tips strictly one at a time; the manager's listener calls showNext so the next
     * queued tip follows the one dismissed.
     */
    private class TipQueue {
        List<AnchoredTip> tips = new ArrayList<>(5);
        GuideTipManager tipManager;

        TipQueue(Context context) {
            tipManager = new GuideTipManager(context);
            tipManager.setAutoNext(true);
            tipManager.setListener(manager -> showNext());
        }

        void add(AnchoredTip tip) {
            // Deferred with View.post so the tip is queued and positioned after the current UI
            // work, once the anchor and the container have sizes.
            tip.anchor.post(() -> {
                tips.add(tip);
                if (!tipManager.isShowing()) {
                    showNext();
                }
            });
        }

        void showNext() {
            // Nothing is shown while the activity is closing or gone, or while another tip is on
            // screen.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            if (tipManager.isShowing()) {
                return;
            }
            if (tips.isEmpty()) {
                return;
            }

            List<AnchoredTip> removedTips = new ArrayList<>(tips.size());
            // Scans in order: each tip whose anchor is visible is removed up to and including the
            // first one that can show; for [A hidden, B visible but not showable, C showable, D
            // visible], B and C are removed, C is shown, and A and D remain.
            for (AnchoredTip tip : tips) {
                if (tip.anchor.getVisibility() == View.VISIBLE) {
                    removedTips.add(tip);
                    if (tip.canShow()) {
                        tip.show(tipManager);
                        break;
                    }
                }
            }
            tips.removeAll(removedTips);
        }

        void clear() {
            tips.clear();
            // The listener is dropped before dismiss so dismissing cannot trigger showNext.
            tipManager.setListener(null);
            tipManager.dismiss();
        }
    }

    /**
     * Sets privacy to "EVERYONE", reloads the selected page from FacebookPageStore, and clears the
     * stream, error and account listeners on the config's Facebook live.
     */
    private void resetFacebookSettings() {
        FacebookLiveSettings.getInstance().setPrivacy("EVERYONE");
        FacebookLiveSettings.getInstance().setPage(FacebookPageStore.getSelectedPage());
        if (multiCastConfig != null && multiCastConfig.facebookLive != null) {
            multiCastConfig.facebookLive.setStreamListener(null);
            multiCastConfig.facebookLive.setErrorListener(null);
            multiCastConfig.facebookLive.setAccountListener(null);
        }
    }
    @Override
    protected void onActivityResult( int requestCode, int resultCode,  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any RESULT_OK result, whatever its request code, refreshes all three titles from the
        // config.
        if (resultCode != RESULT_OK || viewModel == null || multiCastConfig == null) {
            return;
        }
        String youtubeTitle = multiCastConfig.liveInfo.getYoutubeTitle();
        String facebookTitle = multiCastConfig.liveInfo.getFacebookTitle();
        String twitchTitle = multiCastConfig.liveInfo.getTwitchTitle();
        // An empty title falls back to the same default set at start-up, e.g. a cleared Twitch
        // title shows the "live with app" text again.
        if (TextUtils.isEmpty(youtubeTitle)) {
            updateYoutubeLiveTitle();
        } else {
            viewModel.setYoutubeTitle(youtubeTitle);
        }

        if (TextUtils.isEmpty(facebookTitle)) {
            viewModel.setFacebookTitle(getString(R.string.durec_fb_live_title_hint));
        } else {
            viewModel.setFacebookTitle(facebookTitle);
        }

        if (TextUtils.isEmpty(twitchTitle)) {
            viewModel.setTwitchTitle(getString(R.string.durec_live_with_app, getString(R.string.app_name)));
        } else {
            viewModel.setTwitchTitle(twitchTitle);
        }
    }

    /**
     * Base tip: an anchor view and a string resource, shown below the anchor with no offset;
     * subclasses decide when it may show.
     */
    abstract class AnchoredTip {
        View anchor;
        int textRes;

        AnchoredTip(View anchor, int textRes) {
            this.anchor = anchor;
            this.textRes = textRes;
        }

        abstract boolean canShow();

        void show(GuideTipManager tipManager) {
            tipManager.show(new GuideTipManager.Tip.Builder()
                    .setText(getString(textRes))
                    .setGravity(Gravity.BOTTOM)
                    .setAnchor(anchor)
                    .build());
            tipManager.display();
        }
    }
}
