/*
 * Runs a floating comment panel for a multi-platform live stream that docks to a screen edge and
 * moves between an expanded and a collapsed position. The base panel drives the steps:
 * initDimensions reads sizes, createView inflates and wires the views, refreshViews applies the
 * model's enabled platforms, and updatePosition turns orientation and expansion into window
 * coordinates. Per-platform enabled flags and comment counts are kept here, and the total shown
 * counts only enabled platforms. Tapping a platform icon toggles it, but the last enabled platform
 * cannot be switched off, and each accepted toggle is reported to the PlatformToggleListener.
 */
package com.privaria.aiii.screen.recorder.main.live.common.ui.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privaria.aiii.screen.recorder.main.live.common.data.model.LiveInfo;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.model.MultiLiveInfo;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.ui.EnableImageView;
import com.privaria.aiii.screen.recorder.main.live.platforms.multicast.util.MultiLiveUtil;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;
import com.dravelor.fort.nite.videogame.videorecorder.R;

public class MultiPlatformHistoricalPanel extends BaseLivePanel {
    /**
     * Stays null if the model passed in is not a MultiLiveInfo; refreshViews then treats every
     * platform as disabled.
     */
    private MultiLiveInfo platformModel;
    private TextView commentCountView;
    private ViewGroup iconContainer;
    private EnableImageView youtubeIcon;
    private EnableImageView facebookIcon;
    private EnableImageView twitchIcon;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ViewGroup iconAndCountContainer;
    /**
     * These flags are seeded from the model in refreshViews and afterwards changed only by the
     * three toggle setters.
     */
    private boolean youtubeEnabled;
    private boolean facebookEnabled;
    private boolean twitchEnabled;
    private int youtubeCommentCount;
    private int facebookCommentCount;
    private int twitchCommentCount;
    private PlatformToggleListener listener;
    /**
     * arrowWidth + arrowMargin gives arrowOffset, the strip that stays on screen while the panel
     * is collapsed.
     */
    private int arrowMargin;
    private int arrowWidth;

    public interface PlatformToggleListener {
        void onPlatformToggled(int platform, boolean checked);
    }

    @Override
    protected boolean isCollapsible() {
        return true;
    }

    public MultiPlatformHistoricalPanel(Context context,
                                        MultiLiveInfo model) {
        super(context, model);
    }

    @Override
    protected void bindModel(LiveInfo model) {
        if (model instanceof MultiLiveInfo) {
            platformModel = (MultiLiveInfo) model;
        }
    }

    @Override
    protected void applyPanelSize() {
        setPanelWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setPanelHeight(
                context.getResources().getDimensionPixelOffset(R.dimen.durec_live_historical_comment_panel_height));
    }

    @Override
    protected void initDimensions() {
        arrowWidth = context.getResources().getDimensionPixelOffset(R.dimen.durec_live_historical_panel_arrow_width);
        arrowMargin = context.getResources().getDimensionPixelOffset(R.dimen.durec_live_historical_panel_arrow_margin);
        // The expanded x is moved left by arrowMargin from the comment window x.
        expandedWindowX = context.getResources().getDimensionPixelOffset(R.dimen.durec_live_comment_window_x) - arrowMargin;
        windowYOffset = context.getResources().getDimensionPixelOffset(R.dimen.durec_live_comment_window_y);
        windowTop = ScreenUtils.getStatusBarHeight(context);
    }

    @Override
    protected void updatePosition() {
        // Landscape docks to the left edge. Collapsed x is minus the panel width plus arrowOffset,
        // e.g. width 300, arrow 24, margin 8 gives -268, leaving 32 pixels visible. The y value
        // puts the panel's bottom windowYOffset pixels above the screen bottom.
        if (isLandscape) {
            arrowOffset = arrowWidth + arrowMargin;
            int x = isExpanded ? expandedWindowX : -getPanelWidth() + arrowOffset;
            setWindowX(x);
            // Left edge, aligned to the bottom
            int y = ScreenUtils.getScreenHeight(context) - getPanelHeight() - windowYOffset;
            setWindowY(y);
        } else {
            arrowOffset = arrowWidth + arrowMargin;
            // Portrait docks to the right edge.
            // Example: screen 1080, box 600, arrow 24, margin 8, offset 16 gives 432. When
            // collapsed, only arrowOffset pixels remain at the right edge.
            portraitExpandedWindowX = ScreenUtils.getScreenWidth(context) - context.getResources()
                    .getDimensionPixelOffset(R.dimen.durec_live_comment_box_width) - arrowWidth - arrowMargin
                    - windowYOffset;
            // With the example values, collapsed x is 1080 - 32 = 1048.
            int x = isExpanded ? portraitExpandedWindowX : ScreenUtils.getScreenWidth(context) - arrowOffset;
            setWindowX(x);
            // In top right
            int y = windowTop;
            // windowTop holds the status bar height, so the panel sits just below it.
            setWindowY(y);
        }
    }

    @Override
    protected ViewGroup createView() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.durec_multi_live_historical_comment_panel, null);

        commentCountView = view.findViewById(R.id.live_comment_counts);
        iconContainer = view.findViewById(R.id.chat_enable_icon_container);
        youtubeIcon = view.findViewById(R.id.ytb_chat_enable_icon);
        facebookIcon = view.findViewById(R.id.fb_chat_enable_icon);
        twitchIcon = view.findViewById(R.id.twitch_chat_enable_icon);
        rightArrow = view.findViewById(R.id.panel_right_arrow);
        leftArrow = view.findViewById(R.id.panel_left_arrow);
        iconAndCountContainer = view.findViewById(R.id.enable_icon_and_comment_count_container);

        // The root and all three icons share this panel as their click listener. onClick tells
        // them apart by identity after the base class has handled the click.
        view.setOnClickListener(this);
        youtubeIcon.setOnClickListener(this);
        facebookIcon.setOnClickListener(this);
        twitchIcon.setOnClickListener(this);

        // Starts the label at 0 so it shows a count before the first one arrives.
        setCommentCount(0);

        return view;
    }

    @Override
    protected void refreshViews() {
        updateIconLayout();
        setArrowVisibility(!isExpanded);
        // The codes 1, 2 and 4 are the same ones the toggle setters report to the listener. A
        // platform the model does not enable has its icon set to GONE, and no branch here sets an
        // icon back to VISIBLE.
        youtubeEnabled = platformModel != null && platformModel.isPlatformEnabled(1);
        facebookEnabled = platformModel != null && platformModel.isPlatformEnabled(2);
        twitchEnabled = platformModel != null && platformModel.isPlatformEnabled(4);
        if (youtubeEnabled) {
            youtubeIcon.setEnabledState(true);
        } else {
            youtubeIcon.setVisibility(View.GONE);
        }
        if (facebookEnabled) {
            facebookIcon.setEnabledState(true);
        } else {
            facebookIcon.setVisibility(View.GONE);
        }
        if (twitchEnabled) {
            twitchIcon.setEnabledState(true);
        } else {
            twitchIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onExpandChanged(boolean expanded) {
        // Reads the isExpanded field rather than the expanded argument.
        updateIconLayout();
        setArrowVisibility(!isExpanded);
    }

    @Override
    protected void onOrientationChanged(boolean portrait) {
        // The argument of setArrowVisibility means "collapsed", whatever the orientation.
        updateIconLayout();
        setArrowVisibility(!isExpanded);
    }

    @Override
    protected void onPanelStateChanged(boolean shown) {
        MultiLiveUtil.notifyPanelState(shown);
    }

    @Override
    public void setCommentCount(int count) {
        commentCountView.setText(context.getString(R.string.durec_comment_counts, String.valueOf(count)));
    }

    /**
     * Landscape places the icon row right of the count text, and portrait places the text right of
     * the icons. Each branch clears the opposite RIGHT_OF rule, since RelativeLayout rejects two
     * views placed relative to each other as a circular dependency.
     */
    private void updateIconLayout() {
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.durec_multi_live_chat_icon_margin);
        if (isLandscape) {
            commentCountView.setPadding(margin, 0, margin, 0);
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconContainer.getLayoutParams();

            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) commentCountView.getLayoutParams();
            textParams.removeRule(RelativeLayout.RIGHT_OF);
            iconParams.addRule(RelativeLayout.RIGHT_OF, commentCountView.getId());
        } else {
            commentCountView.setPadding(margin, 0, margin, 0);
            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) commentCountView.getLayoutParams();

            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) iconContainer.getLayoutParams();

            textParams.addRule(RelativeLayout.RIGHT_OF, iconContainer.getId());
            iconParams.removeRule(RelativeLayout.RIGHT_OF);
        }
    }

    @Override
    protected void restorePosition() {
        // Sets the offset to minus the panel width, then recomputes the coordinates and pushes
        // them to the window.
        setOffsetX(-getPanelWidth());
        updatePosition();
        updateWindow();
    }

    /**
     * Collapsed hides the icons and count and leaves only one arrow: the right arrow in landscape,
     * docked left, and the left arrow in portrait, docked right. INVISIBLE rather than GONE keeps
     * each view's space in the layout.
     */
    private void setArrowVisibility(boolean collapsed) {
        if (isLandscape) {
            rightArrow.setVisibility(collapsed ? View.VISIBLE : View.INVISIBLE);
            iconAndCountContainer.setVisibility(collapsed ? View.INVISIBLE: View.VISIBLE);
            leftArrow.setVisibility(collapsed ? View.INVISIBLE : View.VISIBLE);
        } else {
            rightArrow.setVisibility(collapsed ? View.INVISIBLE : View.VISIBLE);
            iconAndCountContainer.setVisibility(collapsed ? View.INVISIBLE : View.VISIBLE);
            leftArrow.setVisibility(collapsed ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Refuses to switch off the last enabled platform. If disabling would leave all three off, a
     * toast is shown and the flag, the icon and the listener are left unchanged. Otherwise the
     * listener gets code 1 and the new state.
     */
    public void setYoutubeEnabled(boolean enabled) {
        if (!enabled && !facebookEnabled && !twitchEnabled) {
            ToastUtils
                    .showToast(R.string.durec_select_one_platfrom_at_least);
            return;
        }
        youtubeEnabled = enabled;
        youtubeIcon.setEnabledState(youtubeEnabled);
        if (listener != null) {
            listener.onPlatformToggled(1, enabled);
        }
    }

    /**
     * Same last-platform rule as setYoutubeEnabled, reporting code 2.
     */
    public void setFacebookEnabled(boolean enabled) {
        if (!enabled && !youtubeEnabled && !twitchEnabled) {
            ToastUtils
                    .showToast(R.string.durec_select_one_platfrom_at_least);
            return;
        }
        facebookEnabled = enabled;
        facebookIcon.setEnabledState(facebookEnabled);
        if (listener != null) {
            listener.onPlatformToggled(2, enabled);
        }
    }

    /**
     * Same last-platform rule, reporting code 4.
     */
    public void setTwitchEnabled(boolean enabled) {
        if (!enabled && !facebookEnabled && !youtubeEnabled) {
            ToastUtils
                    .showToast(R.string.durec_select_one_platfrom_at_least);
            return;
        }
        twitchEnabled = enabled;
        twitchIcon.setEnabledState(twitchEnabled);
        if (listener != null) {
            listener.onPlatformToggled(4, enabled);
        }
    }

    /**
     * An unchanged count is ignored. The label is redrawn only while youtube is enabled, because a
     * disabled platform's count is left out of the total. The count is still stored, so it is
     * included if the platform is enabled later.
     */
    public void setYoutubeCommentCount(int count) {
        if (youtubeCommentCount != count) {
            youtubeCommentCount = count;
            if (youtubeEnabled) {
                setCommentCount(computeTotalCommentCount());
            }
        }
    }

    public void setFacebookCommentCount(int count) {
        if (facebookCommentCount != count) {
            facebookCommentCount = count;
            if (facebookEnabled) {
                setCommentCount(computeTotalCommentCount());
            }
        }
    }

    public void setTwitchCommentCount(int count) {
        if (twitchCommentCount != count) {
            twitchCommentCount = count;
            if (twitchEnabled) {
                setCommentCount(computeTotalCommentCount());
            }
        }
    }

    /**
     * Example: youtube 5 and twitch 2 enabled, with facebook 3 disabled, gives 7.
     */
    private int computeTotalCommentCount() {
        int count = 0;
        if (youtubeEnabled) {
            count += youtubeCommentCount;
        }
        if (facebookEnabled) {
            count += facebookCommentCount;
        }
        if (twitchEnabled) {
            count += twitchCommentCount;
        }

        return count;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The total is recomputed even when the setter refused the change, which just redraws the
        // same number.
        if (view == youtubeIcon) {
            setYoutubeEnabled(!youtubeEnabled);
            setCommentCount(computeTotalCommentCount());
        } else if (view == facebookIcon) {
            setFacebookEnabled(!facebookEnabled);
            setCommentCount(computeTotalCommentCount());
        } else if (view == twitchIcon){
            setTwitchEnabled(!twitchEnabled);
            setCommentCount(computeTotalCommentCount());
        }
    }

    public void setListener(PlatformToggleListener listener) {
        this.listener = listener;
    }
}
