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
        WelcomeFragment fragment = new WelcomeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.durec_welcome_fragment, container, false);
        bindTexts(view);
        setupViews(view);
        return view;
    }

    private void bindTexts(View view) {
        TextView textView1 = (TextView) view.findViewById(R.id.durec_cn_title);
        TextView textView2 = (TextView) view.findViewById(R.id.durec_cn_content);
        TextView textView3 = (TextView) view.findViewById(R.id.durec_cn_small_button);
        textView1.setText(R.string.durec_recorder_noti_ready);
        textView2.setText(R.string.durec_recorder_noti_ready_sub);
        textView3.setText(R.string.durec_recorder_noti_start);
    }


    private void setupViews(View view) {
        Resources resources = getResources();
        welcomeView = (FrameLayout) view.findViewById(R.id.durec_welcome_view1);
        welcomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity instanceof WelcomeActivity) {
                    ((WelcomeActivity) activity).onWelcomeViewClicked();
                }
            }
        });
        int buttonSize = resources.getDimensionPixelSize(R.dimen.durec_float_center_size);
        LayoutParams layoutParams = new LayoutParams(buttonSize, buttonSize);
        FrameLayout floatCenterView = new FrameLayout(view.getContext());
        floatCenterView.setLayoutParams(layoutParams);
        floatCenterView.setBackgroundResource(R.drawable.durec_float_center_bg_selector);
        int recordIconSize = resources.getDimensionPixelSize(R.dimen.durec_floating_window_center_view_size);
        LayoutParams recordIconLayoutParams = new LayoutParams(recordIconSize, recordIconSize);
        ((LayoutParams) recordIconLayoutParams).gravity = Gravity.CENTER;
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
        List<OrbitButton> orbitButtons = new ArrayList<>();
        orbitButtons.add(new OrbitButton(startButton, 0.0f, 0.0f));
        orbitButtons.add(new OrbitButton(homeButton, 0.0f, 0.0f));
        orbitButtons.add(new OrbitButton(toolsButton, 0.0f, 0.0f));
        orbitButtons.add(new OrbitButton(liveButton, 0.0f, 0.0f));
        // The arc angles come from a count of 2 while the radius uses the real button count of 4.
        int[] angles = OrbitMath.getArcAngles(2);
        int distance = OrbitMath.getArcRadius(resources, orbitButtons.size());
        // layoutOnArc expects the arc centre, so half the centre view size is added to its
        // top-left corner.
        layoutOnArc(pointF.x + floatCenterView.getLayoutParams().width / 2.0f, pointF.y +
                floatCenterView.getLayoutParams().height / 2.0f, orbitButtons, angles[0], angles[1], distance);
        // The centre view sits flush with the right edge at mid-screen height.
        floatCenterView.setX(pointF.x);
        floatCenterView.setY(pointF.y);
        startButton.setX(orbitButtons.get(0).x);
        startButton.setY(orbitButtons.get(0).y);
        homeButton.setX(orbitButtons.get(1).x);
        homeButton.setY(orbitButtons.get(1).y);
        toolsButton.setX(orbitButtons.get(2).x);
        toolsButton.setY(orbitButtons.get(2).y);
        liveButton.setX(orbitButtons.get(3).x);
        liveButton.setY(orbitButtons.get(3).y);
        // Labels need the final button positions, so this must run after the arc layout.
        layoutLabels(view.getContext(), orbitButtons);
    }

    private PointF computeCenter(Context context, View recView) {
        int windowWidth = ScreenUtils.getScreenWidth(context);
        int windowHeight = ScreenUtils.getScreenHeight(context);
        // Returns the top-left corner of the centre view: its width in from the right screen edge,
        // at half the screen height.
        return new PointF(windowWidth - recView.getLayoutParams().width, windowHeight * 0.5f);
    }


    private View createSubButton(Context context, int icon, int iconMaginResId) {
        Resources resources = getResources();
        int subButtonSize = resources.getDimensionPixelSize(R.dimen.durec_sub_action_button_size);
        LayoutParams layoutParams = new LayoutParams(subButtonSize, subButtonSize);
        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundResource(R.drawable.durec_float_sub_button_bg_selector);
        // -1 is MATCH_PARENT; the margin then insets the icon on all four sides.
        LayoutParams iconLayoutParams = new LayoutParams(-1, -1);
        int margin = resources.getDimensionPixelSize(iconMaginResId);
        iconLayoutParams.setMargins(margin, margin, margin, margin);
        ImageView iconView = new ImageView(context);
        iconView.setLayoutParams(iconLayoutParams);
        iconView.setImageResource(icon);
        layout.addView(iconView);
        return layout;
    }

    private View createLabel(Context context, int contentWidth, int content) {
        // -2 is WRAP_CONTENT, so the measured size follows the text until setViewWidth fixes the
        // width.
        LayoutParams layoutParams = new LayoutParams(-2, -2);
        TextView textView = new FontTextView(context);
        textView.setTextSize(16.0f);
        textView.setTextColor(context.getResources().getColor(R.color.durec_white));
        textView.setLayoutParams(layoutParams);
        // The max width is the button's x, the space left of it, so the label cannot run past the
        // screen's left edge.
        textView.setMaxWidth(contentWidth);
        textView.setText(content);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.RIGHT);
        return textView;
    }


    // Places a text label to the left of each orbit button.
    private void layoutLabels(Context context, List<OrbitButton> orbitButtons) {
        // Home and tools share one width limit, taken from the home button.
        int recContentWidth = (int) orbitButtons.get(0).x;
        int helpContentWidth = (int) orbitButtons.get(1).x;
        int liveContentWidth = (int) orbitButtons.get(3).x;
        View startTestView = createLabel(context, recContentWidth, R.string.durec_recorder_noti_start);
        View homeTestView1 = createLabel(context, helpContentWidth, R.string.durec_guide_videos);
        View toolsTestView = createLabel(context, helpContentWidth, R.string.durec_record_toolbox);
        View liveTestView = createLabel(context, liveContentWidth, R.string.durec_start_live);
        welcomeView.addView(startTestView);
        welcomeView.addView(homeTestView1);
        welcomeView.addView(toolsTestView);
        welcomeView.addView(liveTestView);
        int width = ScreenUtils.getScreenWidth(context);
        int[] startTestViewSize = measureView(startTestView);
        float recX = orbitButtons.get(0).x;
        float recY = orbitButtons.get(0).y;
        float startRightX = recX - startTestViewSize[0];
        // About 1/54 of the screen width, e.g. 20 px on a 1080 px wide screen; the later home
        // margin is twice this.
        float noti_home_edge_margin = (int) (0.018518519f * width);
        // The left edge is clamped to at least 10 px so long labels stay on screen; the width is
        // then shrunk to fit.
        float startLeftX = Math.max(startRightX - noti_home_edge_margin, (float) 10);
        float startTitleY = recY - (((float) startTestViewSize[1]) / 2.0f);
        // The width is recomputed from the clamped left edge, so the gap to the button stays one
        // margin wide.
        int newWidth = (int) (recX - startLeftX - noti_home_edge_margin);
        setViewWidth(startTestView, newWidth);
        startTestView.setX(startLeftX);
        startTestView.setY(startTitleY);
        int[] newInt = measureView(homeTestView1);
        float startX = orbitButtons.get(1).x;
        // The home and tools labels centre on the button's vertical middle, while start centres on
        // its top edge.
        float startY = orbitButtons.get(1).y + (float) (this.homeButton.getLayoutParams().height / 2);
        float homeRightX = startX - ((float) newInt[0]);
        float home_edge_margin = (int) (0.037037037f * width);
        float cnHomeX = Math.max(homeRightX - home_edge_margin, (float) 10);
        float temp = startY - (((float) newInt[1]) / 2.0f);
        int width2 = (int) (startX - cnHomeX - home_edge_margin);
        setViewWidth(homeTestView1, width2);
        homeTestView1.setX(cnHomeX);
        homeTestView1.setY(temp);
        int[] sizes = measureView(toolsTestView);
        float toolBoxX = orbitButtons.get(2).x;
        float toolBoxY = orbitButtons.get(2).y + (float) (this.homeButton.getLayoutParams().height / 2);
        float toolBoxX2 = Math.max((toolBoxX - ((float) sizes[0])) - home_edge_margin, (float) 10);
        int width3 = (int) (toolBoxX - toolBoxX2 - home_edge_margin);
        setViewWidth(toolsTestView, width3);
        toolsTestView.setX(toolBoxX2);
        toolsTestView.setY(toolBoxY - (((float) sizes[1]) / 2.0f));
        int[] liveSize = measureView(liveTestView);
        float channelX = orbitButtons.get(3).x;
        float channelY = orbitButtons.get(3).y;
        float liveX = Math.max((channelX - ((float) liveSize[0])) - noti_home_edge_margin, (float) 10);
        int width4 = (int) (channelX - liveX - noti_home_edge_margin);
        setViewWidth(liveTestView, width4);
        liveTestView.setX(liveX);
        // The live label is placed below the live button: half the button height plus half the
        // label height under its top.
        liveTestView.setY(channelY + (((float) this.liveButton.getLayoutParams().height) / 2.0f) + (((float) liveSize[1]) / 2.0f));
    }

    private int[] measureView(View view) {
        // UNSPECIFIED lets the label report its natural text size before any width limit is
        // applied.
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec
                .UNSPECIFIED));
        // Despite the name, this holds the height; the array is {width, height}.
        int newWidth = view.getMeasuredHeight();
        return new int[]{view.getMeasuredWidth(), newWidth};
    }

    private void setViewWidth(View view, int newWidth) {
        LayoutParams startTestParams = (LayoutParams) view.getLayoutParams();
        startTestParams.width = newWidth;
        // The height stays WRAP_CONTENT so a narrowed label can wrap to its second line.
        startTestParams.height = -2;
        view.setLayoutParams(startTestParams);
    }

    // Spreads the buttons evenly along an arc around the given center.
    private List<OrbitButton> layoutOnArc(float x, float y, List<OrbitButton> views, int startAngle, int
            endAngle, int distance) {
        // The square's bounds at the given radius make the arc a circular segment around (x, y).
        RectF rectF = new RectF(x - ((float) distance), y - ((float) distance), ((float) distance) + x, y + ((float)
                distance));
        Path path = new Path();
        path.addArc(rectF, (float) startAngle, (float) (endAngle - startAngle));
        PathMeasure pathMeasure = new PathMeasure(path, false);
        int short_interval = Math.abs(endAngle - startAngle);
        // An open arc places the first and last buttons at both ends, so n buttons need n-1 gaps;
        // a full circle needs n to avoid overlapping ends. With 4 buttons on an open arc, the
        // steps are length/3.
        short_interval = short_interval < 360 && views.size() > 1 ? views.size() - 1 : views.size();
        for (int i = 0; i < views.size(); i++) {
            float[] dest_pos = {0.0f, 0.0f};
            float[] dest_tan = null;
            // The tangent output is null because only the position is needed.
            pathMeasure.getPosTan((((float) i) * pathMeasure.getLength()) / ((float) short_interval), dest_pos, dest_tan);
            int newX = (int) dest_pos[0];
            int newY = (int) dest_pos[1];
            // Stores top-left corners, centering each button on its arc point.
            views.get(i).x = newX - (views.get(i).width / 2);
            views.get(i).y = newY - (views.get(i).height / 2);
        }
        return views;
    }

    @Override
    public String getPageName() {
        return "wgff";
    }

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
            // Size comes from layout params set when the view was created, since nothing is
            // measured yet.
            width = view.getLayoutParams().width;
            height = view.getLayoutParams().height;
        }
    }
}
