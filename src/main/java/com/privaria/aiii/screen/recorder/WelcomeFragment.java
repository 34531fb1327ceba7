/*
 * Builds the welcome screen as a mock of the floating record control. Texts are bound from string
 * resources, and a round center button is placed at the right screen edge with four sub buttons
 * (start, home, tools, live) on an arc around it. Each sub button gets a right-aligned label to
 * its left. All positions are computed in pixels from the screen size and dimension resources,
 * once, in onCreateView. setupViews creates the views, layoutOnArc fills OrbitButton coordinates,
 * and layoutLabels reads them. A click on the container is forwarded to WelcomeActivity.
 */
package com.privaria.aiii.screen.recorder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.aiii.screen.recorder.main.recorder.floatingwindow.OrbitMath;
import com.privaria.aiii.screen.recorder.ui.FontTextView;
import com.privaria.aiii.screen.recorder.utils.ScreenUtils;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class WelcomeFragment extends BaseFragment {

    private FrameLayout welcomeView;

    private View startButton;
    private View homeButton;
    private View toolsButton;
    private View liveButton;

    public static WelcomeFragment newInstance() {
        return new WelcomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout params, and the fragment
        // manager attaches the view.
        View view = inflater.inflate(R.layout.durec_welcome_fragment, container, false);
        bindTexts(view);
        setupViews(view);
        return view;
    }

    private void bindTexts(View view) {
        TextView titleView = view.findViewById(R.id.durec_cn_title);
        TextView contentView = view.findViewById(R.id.durec_cn_content);
        TextView buttonView = view.findViewById(R.id.durec_cn_small_button);
        titleView.setText(R.string.durec_recorder_noti_ready);
        contentView.setText(R.string.durec_recorder_noti_ready_sub);
        buttonView.setText(R.string.durec_recorder_noti_start);
    }


    private void setupViews(View view) {
        Resources resources = getResources();
        welcomeView = view.findViewById(R.id.durec_welcome_view1);
        welcomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // Only a WelcomeActivity host receives the click; the check also covers a detached
                // fragment whose activity is null.
                if (activity != null && activity instanceof WelcomeActivity) {
                    ((WelcomeActivity) activity).onWelcomeViewClicked();
                }
            }
        });
        // The center button is a square of durec_float_center_size with the record icon centered
        // inside it.
        int buttonSize = resources.getDimensionPixelSize(R.dimen.durec_float_center_size);
        LayoutParams layoutParams = new LayoutParams(buttonSize, buttonSize);
        FrameLayout floatCenterView = new FrameLayout(view.getContext());
        floatCenterView.setLayoutParams(layoutParams);
        floatCenterView.setBackgroundResource(R.drawable.durec_float_center_bg_selector);
        int recordIconSize = resources.getDimensionPixelSize(R.dimen.durec_floating_window_center_view_size);
        LayoutParams recordIconLayoutParams = new LayoutParams(recordIconSize, recordIconSize);
        recordIconLayoutParams.gravity = Gravity.CENTER;
        ImageView recordIconView = new ImageView(view.getContext());
        recordIconView.setLayoutParams(recordIconLayoutParams);
        recordIconView.setImageResource(R.drawable.durec_float_center_rec_selector);
        floatCenterView.addView(recordIconView);
        startButton = createSubButton(view.getContext(), R.drawable.durec_float_rec_start_selector, R
                .dimen.durec_sub_action_button_content_margin);
        homeButton = createSubButton(view.getContext(), R.drawable.durec_rec_noti_home_selector, R.dimen
                .durec_sub_action_button_content_margin);
        toolsButton = createSubButton(view.getContext(), R.drawable.durec_float_tools_selector, R.dimen
                .durec_sub_action_button_content_toolbox_margin);
        liveButton = createSubButton(view.getContext(), R.drawable.durec_float_live_selector, R.dimen
                .durec_sub_action_button_content_margin);
        welcomeView.addView(floatCenterView);
        welcomeView.addView(startButton);
        welcomeView.addView(homeButton);
        welcomeView.addView(toolsButton);
        welcomeView.addView(liveButton);
        PointF pointF = computeCenter(view.getContext(), floatCenterView);
        // Each OrbitButton starts at 0,0 and takes its size from the view's layout params;
        // layoutOnArc overwrites x and y.
        List<OrbitButton> orbitButtons = new ArrayList<>();
        orbitButtons.add(new OrbitButton(startButton, 0.0f, 0.0f));
        orbitButtons.add(new OrbitButton(homeButton, 0.0f, 0.0f));
        orbitButtons.add(new OrbitButton(toolsButton, 0.0f, 0.0f));
        orbitButtons.add(new OrbitButton(liveButton, 0.0f, 0.0f));
        int[] angles = OrbitMath.getArcAngles(2);
        // angles[0] and angles[1] serve as the arc's start and end angles, and the radius comes
        // from OrbitMath for the four buttons.
        int distance = OrbitMath.getArcRadius(resources, orbitButtons.size());
        // The arc is centered on the middle of the center button, its top-left point plus half its
        // size; e.g. 920,960 with a 160 px button gives 1000,1040.
        layoutOnArc(pointF.x + floatCenterView.getLayoutParams().width / 2.0f, pointF.y +
                floatCenterView.getLayoutParams().height / 2.0f, orbitButtons, angles[0], angles[1], distance);
        floatCenterView.setX(pointF.x);
        floatCenterView.setY(pointF.y);
        // List indexes 0 to 3 follow the order the buttons were added: start, home, tools, live.
        startButton.setX(orbitButtons.get(0).x);
        startButton.setY(orbitButtons.get(0).y);
        homeButton.setX(orbitButtons.get(1).x);
        homeButton.setY(orbitButtons.get(1).y);
        toolsButton.setX(orbitButtons.get(2).x);
        toolsButton.setY(orbitButtons.get(2).y);
        liveButton.setX(orbitButtons.get(3).x);
        liveButton.setY(orbitButtons.get(3).y);
        // Labels come last because they read the button positions just assigned.
        layoutLabels(view.getContext(), orbitButtons);
    }

    /**
     * Returns the top-left corner, not the center: x leaves the button flush with the right screen
     * edge and y puts its top at mid-height; e.g. a 1080x1920 screen and a 160 px button give
     * 920,960.
     */
    private PointF computeCenter(Context context, View recView) {
        int windowWidth = ScreenUtils.getScreenWidth(context);
        int windowHeight = ScreenUtils.getScreenHeight(context);
        return new PointF(windowWidth - recView.getLayoutParams().width, windowHeight * 0.5f);
    }


    /**
     * Every sub button is a square of durec_sub_action_button_size, so they share one size; only
     * the icon inset varies per button.
     */
    private View createSubButton(Context context, int icon, int iconMarginResId) {
        Resources resources = getResources();
        int subButtonSize = resources.getDimensionPixelSize(R.dimen.durec_sub_action_button_size);
        LayoutParams layoutParams = new LayoutParams(subButtonSize, subButtonSize);
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundResource(R.drawable.durec_float_sub_button_bg_selector);
        // The margin insets the icon on all four sides.
        LayoutParams iconLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin = resources.getDimensionPixelSize(iconMarginResId);
        iconLayoutParams.setMargins(margin, margin, margin, margin);
        ImageView iconView = new ImageView(context);
        iconView.setLayoutParams(iconLayoutParams);
        iconView.setImageResource(icon);
        layout.addView(iconView);
        return layout;
    }

    private View createLabel(Context context, int contentWidth, int content) {
        // The measured size follows the text until setViewWidth fixes the width.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView textView = new FontTextView(context);
        textView.setTextSize(16.0f);
        textView.setTextColor(context.getResources().getColor(R.color.durec_white));
        textView.setLayoutParams(layoutParams);
        // The max width keeps the measured text from exceeding the space left of its button, with
        // up to two lines and an end ellipsis beyond that; right gravity pushes the text toward
        // the button.
        textView.setMaxWidth(contentWidth);
        textView.setText(content);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.RIGHT);
        return textView;
    }


    // Places a text label to the left of each orbit button.
    private void layoutLabels(Context context, List<OrbitButton> orbitButtons) {
        // A button's x is the free width between the screen's left edge and that button.
        int startMaxWidth = (int) orbitButtons.get(0).x;
        int homeMaxWidth = (int) orbitButtons.get(1).x;
        int liveMaxWidth = (int) orbitButtons.get(3).x;
        View startLabel = createLabel(context, startMaxWidth, R.string.durec_recorder_noti_start);
        View homeLabel = createLabel(context, homeMaxWidth, R.string.durec_guide_videos);
        View toolsLabel = createLabel(context, homeMaxWidth, R.string.durec_record_toolbox);
        View liveLabel = createLabel(context, liveMaxWidth, R.string.durec_start_live);
        welcomeView.addView(startLabel);
        welcomeView.addView(homeLabel);
        welcomeView.addView(toolsLabel);
        welcomeView.addView(liveLabel);
        int width = ScreenUtils.getScreenWidth(context);
        int[] startSize = measureView(startLabel);
        float startButtonX = orbitButtons.get(0).x;
        float startButtonY = orbitButtons.get(0).y;
        float startRightX = startButtonX - startSize[0];
        // The gap between label and button scales with screen width; e.g. 1080 px gives 20 px here
        // and 40 px for the home gap below.
        float edgeMargin = (int) (0.018518519f * width);
        // The label's left edge is its measured width plus the gap left of the button, clamped to
        // at least 10 px. For button x 700, width 300 and gap 20, left is 380 and the width below
        // is 300; for width 800, left clamps to 10 and the width shrinks to 670.
        float startLeftX = Math.max(startRightX - edgeMargin, 10);
        // The start label is centered on the button's top edge.
        float startTitleY = startButtonY - startSize[1] / 2.0f;
        int startWidth = (int) (startButtonX - startLeftX - edgeMargin);
        setViewWidth(startLabel, startWidth);
        startLabel.setX(startLeftX);
        startLabel.setY(startTitleY);
        int[] homeSize = measureView(homeLabel);
        float homeButtonX = orbitButtons.get(1).x;
        // The home and tools labels are centered on their button's vertical middle; the home
        // button's height serves for both because all sub buttons share one size.
        float homeButtonY = orbitButtons.get(1).y + this.homeButton.getLayoutParams().height / 2;
        float homeRightX = homeButtonX - homeSize[0];
        float homeEdgeMargin = (int) (0.037037037f * width);
        float homeLeftX = Math.max(homeRightX - homeEdgeMargin, 10);
        float homeTitleY = homeButtonY - homeSize[1] / 2.0f;
        int homeWidth = (int) (homeButtonX - homeLeftX - homeEdgeMargin);
        setViewWidth(homeLabel, homeWidth);
        homeLabel.setX(homeLeftX);
        homeLabel.setY(homeTitleY);
        int[] toolsSize = measureView(toolsLabel);
        float toolsButtonX = orbitButtons.get(2).x;
        float toolsButtonY = orbitButtons.get(2).y + this.homeButton.getLayoutParams().height / 2;
        float toolsLeftX = Math.max(toolsButtonX - toolsSize[0] - homeEdgeMargin, 10);
        int toolsWidth = (int) (toolsButtonX - toolsLeftX - homeEdgeMargin);
        setViewWidth(toolsLabel, toolsWidth);
        toolsLabel.setX(toolsLeftX);
        toolsLabel.setY(toolsButtonY - toolsSize[1] / 2.0f);
        int[] liveSize = measureView(liveLabel);
        float liveButtonX = orbitButtons.get(3).x;
        float liveButtonY = orbitButtons.get(3).y;
        float liveLeftX = Math.max(liveButtonX - liveSize[0] - edgeMargin, 10);
        int liveWidth = (int) (liveButtonX - liveLeftX - edgeMargin);
        setViewWidth(liveLabel, liveWidth);
        liveLabel.setX(liveLeftX);
        // The live label's top sits at the button's middle plus half the label's height, so it
        // hangs below the button's center.
        liveLabel.setY(liveButtonY + this.liveButton.getLayoutParams().height / 2.0f + liveSize[1] / 2.0f);
    }

    private int[] measureView(View view) {
        // UNSPECIFIED specs let the label report its natural size, capped only by its max width,
        // before setViewWidth fixes it.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec
                .UNSPECIFIED));
        // The array is {width, height}.
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    private void setViewWidth(View view, int newWidth) {
        // The cast holds because createLabel gave every label FrameLayout params; WRAP_CONTENT
        // height lets a second line fit.
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.width = newWidth;
        params.height = LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
    }

    // Spreads the buttons evenly along an arc around the given center.
    private List<OrbitButton> layoutOnArc(float x, float y, List<OrbitButton> views, int startAngle, int
            endAngle, int distance) {
        // The bounds form a square of side 2*distance around x,y, and addArc sweeps
        // endAngle-startAngle degrees clockwise, since screen y grows downward.
        RectF bounds = new RectF(x - distance, y - distance, distance + x, y + distance);
        Path path = new Path();
        path.addArc(bounds, startAngle, endAngle - startAngle);
        PathMeasure pathMeasure = new PathMeasure(path, false);
        int steps = Math.abs(endAngle - startAngle);
        // For a partial arc with several buttons, n-1 intervals put the first and last buttons on
        // the arc's ends; for a full circle, n intervals keep the last one from landing on the
        // first. Four buttons on a partial arc sit at 0, 1/3, 2/3 and the whole length.
        steps = steps < 360 && views.size() > 1 ? views.size() - 1 : views.size();
        for (int i = 0; i < views.size(); i++) {
            float[] pos = {0.0f, 0.0f};
            pathMeasure.getPosTan(i * pathMeasure.getLength() / steps, pos, null);
            int newX = (int) pos[0];
            int newY = (int) pos[1];
            // The arc point is the button's center, so half its size is subtracted to get its
            // top-left corner.
            views.get(i).x = newX - (views.get(i).width / 2);
            views.get(i).y = newY - (views.get(i).height / 2);
        }
        return views;
    }

    @Override
    public String getPageName() {
        return "wgff";
    }

    /**
     * A mutable holder whose width and height are read from layout params at construction, so the
     * view must already have params; createSubButton sets them.
     */
    private class OrbitButton {

        View view;
        float x;
        float y;
        int width;
        int height;

        public OrbitButton(View view, float x, float y) {
            this.view = view;
            this.x = x;
            this.y = y;
            width = view.getLayoutParams().width;
            height = view.getLayoutParams().height;
        }
    }
}
