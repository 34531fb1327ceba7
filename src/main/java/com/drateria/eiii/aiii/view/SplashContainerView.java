/*
 * Shows a notification full-screen. The item's cached image becomes the view's background, an
 * optional action button takes its text and color from the item's config, and an optional
 * countdown shows the seconds left with a progress bar. A Handler drives the countdown with
 * message 1 each second and ends the display with message 2 after the configured duration. Every
 * dismissal path clears pending messages and reports a reason code to the DismissCallback. The
 * intent's tool type extra decides whether the button is hidden or upper-cased, so setNotifyIntent
 * must come before setNotifyItem to take effect.
 */
package com.drateria.eiii.aiii.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateria.diii.notify.NotifyManager;
import com.drateria.diii.notify.model.DownloadInfo;
import com.drateria.eiii.aiii.R;

public class SplashContainerView extends RelativeLayout {

    // 传入的 notify 对象
    private DownloadInfo notifyItem;
    // 传入的 intent 对象，可能为空
    private Intent notifyIntent;

    private TextView timerText;
    private TextView skipText;
    private Button okButton;
    private ProgressBar progressBar;
    private ShareButtonLayout shareButtonLayout;
    // 跳转按钮所在的按钮层
    private View buttonLayer;
    // 总的倒计时秒数
    private int totalSeconds = -1;
    /**
     * Seconds already counted for the current item; it is reset by showNotify and on detach.
     */
    private int elapsedSeconds = 0;

    // 关闭时的回调，reason：1 点击成功，2 跳过，3 超时或无内容，4 点击失败
    public interface DismissCallback {
        void onDismiss(int reason);
    }

    private DismissCallback dismissCallback;



    public SplashContainerView(Context context) {
        super(context);
    }

    public SplashContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setNotifyIntent(Intent notifyIntent) {
        this.notifyIntent = notifyIntent;
    }

    /**
     * Without a countdown the timer views are hidden, but showNotify still posts the timeout. The
     * view therefore still dismisses with reason 3 after durationMs.
     */
    public void setNotifyItem(DownloadInfo notifyItem) {
        showNotify(notifyItem, false);
    }

    public void setNotifyItemWithCountDown(DownloadInfo notifyItem) {
        showNotify(notifyItem, true);
    }

    /**
     * True only for the tool types "gp", "non_gp" and "non_act". A null intent or a missing extra
     * gives false.
     */
    private boolean hasValidTooltype() {
        if (notifyIntent == null) {
            return false;
        }

        String tooltype = notifyIntent.getStringExtra("tooltype");
        if ("gp".equals(tooltype) || "non_gp".equals(tooltype) || "non_act".equals(tooltype)) {
            return true;
        }

        return false;
    }

    /**
     * A narrower check than hasValidTooltype that matches only "non_act". refreshViews uses it to
     * hide the button layer.
     */
    private boolean isNonActTooltype() {
        if (notifyIntent == null) {
            return false;
        }

        String tooltype = notifyIntent.getStringExtra("tooltype");
        if ("non_act".equals(tooltype)) {
            return true;
        }

        return false;
    }

    /**
     * Clears any pending timer messages first so a second call cannot leave two countdowns
     * running, and starts the count again.
     */
    private void showNotify(DownloadInfo notifyItem, boolean hasCountDown) {

        timerHandler.removeCallbacksAndMessages(null);
        elapsedSeconds = 0;

        this.notifyItem = notifyItem;

        if (this.notifyItem != null) {
            refreshViews();

            // Integer division drops the fraction: 5500 ms gives a 5-second label, while the
            // progress animation and the timeout still use the full 5500 ms.
            totalSeconds = notifyItem.config.durationMs / 1000;
            // A duration under 1000 ms gives 0 seconds, which hides the countdown even when one
            // was requested.
            if (totalSeconds <= 0 || !hasCountDown) {
                timerText.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            } else {
                timerText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(100);
                // Message 1 is sent at once, so the first label appears without a one-second wait.
                timerHandler.sendEmptyMessage(1);

                ProgressAnimation progressAnimation = new ProgressAnimation(progressBar);
                progressAnimation.setDuration(notifyItem.config.durationMs);
                progressAnimation.setInterpolator(new LinearInterpolator());
                progressBar.startAnimation(progressAnimation);
            }

            // The timeout is posted in both cases. It is the only automatic end for a display
            // without a countdown.
            timerHandler.sendEmptyMessageDelayed(2, notifyItem.config.durationMs);
        } else {
            // A null item dismisses right away with reason 3, so the callback must already be set
            // for the caller to hear of it.
            notifyDismiss(3);
        }
    }

    /**
     * Maps the animation's 0 to 1 progress onto the bar's 0 to 100 range on each frame. With the
     * linear interpolator, the bar fills evenly over the duration.
     */
    private static class ProgressAnimation extends Animation {

        private ProgressBar progressBar;

        public ProgressAnimation(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            progressBar.setProgress((int) (interpolatedTime * 100));
        }
    }

    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (1 == msg.what) {
                // elapsedSeconds starts at 0 with each item shown, and again after a detach.
                String tips = getContext().getResources().getString(R.string.splash_timer_tips, totalSeconds - elapsedSeconds);
                timerText.setText(tips);
                // With totalSeconds 3, the label shows 3, 2, 1 and 0 at one-second steps. After
                // label 0, elapsedSeconds becomes 4, which exceeds 3 and posts message 2 at once.
                elapsedSeconds++;
                // Removing queued ticks first keeps at most one tick pending at a time.
                this.removeMessages(1);
                if (elapsedSeconds <= totalSeconds) {
                    this.sendEmptyMessageDelayed(1, 1000);
                } else if (elapsedSeconds > totalSeconds) {
                    this.sendEmptyMessage(2);
                }
            } else if (2 == msg.what) {
                // Both the end of the countdown and the delayed timeout land here. notifyDismiss
                // clears the queue, so whichever arrives first removes the other.
                notifyDismiss(3);
            }
        }
    };

    /**
     * Shared by the OK button, the timer label and the skip label. A tap on the timer label
     * matches neither id and does nothing.
     */
    class ButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_splash_ok) {
                boolean success = false;
                // The click counts as a success only when a listener is registered for the item's
                // key and returns true; otherwise the reason is 4.
                NotifyManager.NotifyListener lsn = NotifyManager.getListener(notifyItem.listenerKey);
                if (lsn != null) {
                    success = lsn.onNotifyClick(notifyItem.id, null);
                }
                if (success) {
                    notifyDismiss(1);
                } else {
                    notifyDismiss(4);
                }

            } else if (v.getId() == R.id.btn_splash_skip) {
                notifyDismiss(2);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        shareButtonLayout = (ShareButtonLayout) findViewById(R.id.notify_share_btn_layout);

        ButtonClickListener listener = new ButtonClickListener();
        buttonLayer = findViewById(R.id.button_layer);
        okButton = (Button)findViewById(R.id.btn_splash_ok);
        okButton.setOnClickListener(listener);
        timerText = (TextView) findViewById(R.id.btn_splash_timer);
        timerText.setOnClickListener(listener);
        skipText = (TextView) findViewById(R.id.btn_splash_skip);
        skipText.setOnClickListener(listener);
        progressBar = (ProgressBar) findViewById(R.id.splash_progress);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The tick and the pending timeout are removed here, so neither fires after detach.
        this.timerHandler.removeCallbacksAndMessages(null);
        elapsedSeconds = 0;
    }

    /**
     * Decodes the cached image at full size and sets it as this view's own background.
     */
    private void loadBackground() {
        String path = notifyItem.image.getUrl();

        path = NotifyManager.getCachedFilePath(path, notifyItem.id);

        Bitmap bmp = BitmapFactory.decodeFile(path);

        Drawable drawable = new BitmapDrawable(getResources(), bmp);
        setBackgroundDrawable(drawable);
    }

    /**
     * Runs for every item passed to showNotify, so the button layer's visibility is set afresh
     * each time rather than kept from the previous item.
     */
    private void refreshViews() {
        // 分享配置为空时隐藏分享列表
        shareButtonLayout.bindNotify(notifyItem);

        // 设置跳转按钮文本和颜色
        if (notifyItem.config.button != null && !isNonActTooltype()) {
            String buttonText = notifyItem.config.button.text;
            int textColor = notifyItem.config.button.textColor;
            // The button layer appears only when the config has a button with non-empty text and
            // the tool type is not "non_act". Every other case hides it.
            if (!TextUtils.isEmpty(buttonText)) {
                buttonLayer.setVisibility(View.VISIBLE);
                // Tool types "gp" and "non_gp" get upper-cased text here, while "non_act" never
                // reaches this branch.
                if (hasValidTooltype()) {
                    okButton.setText(buttonText.toUpperCase());
                } else {
                    okButton.setText(buttonText);
                }
                okButton.setTextColor(textColor);
            } else {
                buttonLayer.setVisibility(View.GONE);
            }
        } else {
            buttonLayer.setVisibility(View.GONE);
        }

        loadBackground();
    }

    /**
     * Hiding uses INVISIBLE, so the layout keeps its space.
     */
    public void setShareButtonLayoutVisible(boolean show) {
        if (show) {
            shareButtonLayout.setVisibility(VISIBLE);
        } else {
            shareButtonLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Clearing the queue first means no tick or timeout still pending can reach the callback after
     * this call.
     */
    public void notifyDismiss(int reason) {

        // 清除所有待处理的消息
        timerHandler.removeCallbacksAndMessages(null);

        if (dismissCallback != null) {
            dismissCallback.onDismiss(reason);
        }
    }
}
