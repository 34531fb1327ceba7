/*
 * Runs a floating comment-count panel for a single platform that docks to a screen edge, using the
 * same placement rules as the multi-platform panel. initDimensions fixes the arrow offset once,
 * and updatePosition turns orientation and expansion into window coordinates. Each refresh, expand
 * change or orientation change re-runs updateArrowVisibility. There is no model: the base class
 * receives null.
 */
package com.privaria.aiii.screen.recorder.main.live.common.ui.panel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privaria.aiii.screen.recorder.utils.ScreenUtils;
import com.dravelor.fort.nite.videogame.videorecorder.R;

public class SinglePlatformHistoricalPanel extends BaseLivePanel {
    private TextView commentCountView;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private int arrowMargin; // 箭头边距
    private int arrowWidth; // 箭头宽度

    public SinglePlatformHistoricalPanel(Context context) {
        super(context, null);
    }

    @Override
    protected void initDimensions() {
        arrowWidth = context.getResources().getDimensionPixelOffset(R.dimen.durec_live_historical_panel_arrow_width);
        arrowMargin = context.getResources().getDimensionPixelOffset(R.dimen.durec_live_historical_panel_arrow_margin);
        expandedWindowX = context.getResources().getDimensionPixelOffset(R.dimen.durec_live_comment_window_x) - arrowMargin;
        windowYOffset = context.getResources().getDimensionPixelOffset(R.dimen.durec_live_comment_window_y);
        windowTop = ScreenUtils.getStatusBarHeight(context); //状态栏高度
        // Set once here because arrowWidth and arrowMargin are not changed after this method.
        arrowOffset = arrowWidth + arrowMargin; // 箭头偏移=箭头宽度+箭头边距
    }

    @Override
    protected ViewGroup createView() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.durec_live_historical_comment_panel, null);

        commentCountView = view.findViewById(R.id.live_comment_counts_horizontal);
        leftIcon = view.findViewById(R.id.live_historical_comment_icon_horizontal_left);
        rightIcon = view.findViewById(R.id.live_historical_comment_icon_horizontal_right);

        view.setOnClickListener(this);

        // Starts the label at 0 before any count is known.
        setCommentCount(0);

        return view;
    }

    @Override
    protected void refreshViews() {
        updateArrowVisibility();
    }

    @Override
    public void setCommentCount(int count) {
        commentCountView.setText(context.getString(R.string.durec_comment_counts, String.valueOf(count)));
    }

    @Override
    protected void updatePosition() {
        if (isLandscape) { //若是横屏
            // Example: a window width of 300 with an arrowOffset of 32 gives a collapsed x of
            // -268, leaving 32 pixels on screen at the left edge.
            int x = isExpanded ? expandedWindowX : -getWindowWidth() + arrowOffset; //若展开 expandedWindowX，若收起-getWindowWidth() + arrowOffset
            setWindowX(x); //设置窗口X坐标
            // Left edge, aligned to the bottom
            int y = ScreenUtils.getScreenHeight(context) - getPanelHeight() - windowYOffset; //设置窗口Y坐标
            setWindowY(y);
        } else { //若是竖屏
            // Example: screen 1080, box 600, margin 8, y offset 16 and arrow 24 give an expanded x
            // of 432. The collapsed x is 1080 - 32 = 1048.
            portraitExpandedWindowX = ScreenUtils.getScreenWidth(context) - context.getResources()
                    .getDimensionPixelOffset(R.dimen.durec_live_comment_box_width) - arrowMargin - windowYOffset - arrowWidth; //portraitExpandedWindowX = 屏宽 - 评论框宽度 - 箭头边距 - 窗口Y偏移 - 箭头宽度
            int x = isExpanded ? portraitExpandedWindowX : ScreenUtils.getScreenWidth(context) - arrowOffset;
            setWindowX(x);
            // In top right
            int y = windowTop;
            setWindowY(y);
        }
    }

    @Override
    protected void onExpandChanged(boolean isExpanded) {
        // Ignores the argument; updateArrowVisibility reads the isExpanded field.
        updateArrowVisibility();
    }

    @Override
    protected void onOrientationChanged(boolean portrait) {
        updateArrowVisibility();
    }

    /**
     * Reads the isExpanded and isLandscape fields rather than any callback argument. Landscape and
     * portrait mirror which icon marks the collapsed state, and INVISIBLE keeps each view's space
     * in the layout.
     */
    private void updateArrowVisibility() {
        if (isLandscape) { //若是横屏
            leftIcon.setVisibility(isExpanded ? View.VISIBLE : View.INVISIBLE);//横屏，展开则显示左标，否则不显示左标
            rightIcon.setVisibility(isExpanded ? View.INVISIBLE : View.VISIBLE);//横屏，展开则不显示右标，否则显示右标
        } else { //若是竖屏
            leftIcon.setVisibility(isExpanded ? View.INVISIBLE : View.VISIBLE);//竖屏，展开则不显示左标，否则显示左标
            rightIcon.setVisibility(isExpanded ? View.VISIBLE : View.INVISIBLE);//竖屏，展开则显示右标，否则不显示右标
        }
        commentCountView.setVisibility(isExpanded ? View.VISIBLE : View.INVISIBLE);//竖屏、横屏，展开显示评论数，否则不显示
    }

    @Override
    protected String getPanelName() {
        return "SinglePlatformHistoricalPanel";
    }

    @Override
    protected void onPanelStateChanged(boolean shown) { //空方法

    }
}
