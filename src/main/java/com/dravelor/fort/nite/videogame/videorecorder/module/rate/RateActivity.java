/*
 * Shows a rating prompt as a dialog inside an activity whose only job is to carry it, so every
 * dismissal of the dialog also finishes the activity. On creation the dialog is built and shown,
 * and a chain of posted delays moves a hand image toward the stars, lights the five stars one
 * after another and then hides the hand. Pressing rate opens the store listing, raises the stored
 * show count by three and logs a click. Any other dismissal logs a close.
 */
package com.dravelor.fort.nite.videogame.videorecorder.module.rate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;
import com.privaria.aiii.screen.recorder.report.ErrorReporter;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;
import com.privaria.aiii.screen.recorder.utils.MarketUtils;
import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.activity.BaseActivity;
import com.dravelor.fort.nite.videogame.videorecorder.module.rate.like.LikeButton;

//评分引导页面，以对话框形式显示
public class RateActivity extends BaseActivity implements View.OnClickListener{

    private TextView messageView;


    private LikeButton starOneButton;
    private LikeButton starTwoButton;
    private LikeButton starThreeButton;
    private LikeButton starFourButton;
    private LikeButton starFiveButton;

    private ImageView handImage;
    private TextView rateButton;
    private ImageView closeButton;
    /**
     * Pixel size read from a dimension resource; the hand moves by this amount on both axes at
     * once, so it travels diagonally up and to the left.
     */
    private long handMoveDistance;

    /**
     * Set only by the rate button; the dismiss listener reads it to decide whether a close report
     * is due.
     */
    private boolean rateClicked;

    private Dialog rateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews(){
        handMoveDistance = getResources().getDimensionPixelSize(R.dimen.durec_rate_hand_move_distance);
        rateDialog = new Dialog(RateActivity.this, R.style.DurecTheme_CustomDialog);
        rateDialog.setContentView(R.layout.durec_rate_layout);
        closeButton = rateDialog.findViewById(R.id.durec_rate_close);
        closeButton.setOnClickListener(this);
        messageView = rateDialog.findViewById(R.id.durec_rate_msg);
        messageView.setText(getString(R.string.durec_rate_dialog_msg, this.getString(R.string.app_name)));

        starOneButton = rateDialog.findViewById(R.id.durec_rate_star_one);
        starTwoButton = rateDialog.findViewById(R.id.durec_rate_star_two);
        starThreeButton = rateDialog.findViewById(R.id.durec_rate_star_three);
        starFourButton = rateDialog.findViewById(R.id.durec_rate_star_four);
        starFiveButton = rateDialog.findViewById(R.id.durec_rate_star_five);
        handImage = rateDialog.findViewById(R.id.durec_rate_hand);
        rateButton = rateDialog.findViewById(R.id.durec_rate_btn);
        rateButton.setOnClickListener(this);

        // Tapping outside the dialog dismisses it, which runs the same listener as the close
        // button.
        rateDialog.setCanceledOnTouchOutside(true);
        rateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The activity has no content of its own, so it ends together with the dialog.
                finish();
                if(!rateClicked){
                    reportRateClose();
                }
            }
        });
        rateDialog.show();
        // The stages chain as a 100 ms wait, a 500 ms move out, a 200 ms wait, then stars at 0,
        // 100, 200, 300 and 400 ms while the hand returns over 500 ms; so the last star lights
        // about 1.2 s after this call and the hand is hidden at about 1.3 s.
        startHandAnimation();
    }

    /**
     * Reads and then writes the stored count as two separate calls, adding delta to whatever was
     * stored.
     */
    private void incrementRateCount(int delta){
        int oldCount = PreferenceHelper.getRateShowCount();
        PreferenceHelper.setRateShowCount(oldCount + delta);
    }

    private void startHandAnimation(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Moves from rest to minus handMoveDistance on both X and Y, which is up and to
                // the left.
                ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(handImage, View.TRANSLATION_X, 0, -handMoveDistance);
                ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(handImage, View.TRANSLATION_Y, 0, -handMoveDistance);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(translationXAnim, translationYAnim);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Starting the second stage from the end listener keeps the return
                        // strictly after the outward move.
                        showStarsAndHand();
                    }
                });
                animatorSet.setDuration(500);
                animatorSet.start();
            }
        }, 100);
    }

    private void showStarsAndHand(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playStarDelayed(starOneButton, 0);
                playStarDelayed(starTwoButton, 100);
                playStarDelayed(starThreeButton, 200);
                playStarDelayed(starFourButton, 300);
                playStarDelayed(starFiveButton, 400);
                // The reverse of the first stage, ending at zero translation so the hand is back
                // at its layout position before it is hidden.
                ObjectAnimator translationXAnim = ObjectAnimator.ofFloat(handImage, View.TRANSLATION_X, -handMoveDistance, 0);
                ObjectAnimator translationYAnim = ObjectAnimator.ofFloat(handImage, View.TRANSLATION_Y, -handMoveDistance, 0);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(translationXAnim, translationYAnim);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handImage.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                animatorSet.setDuration(500);
                animatorSet.start();
            }
        }, 200);
    }

    /**
     * The delay counts from this call, so the five calls above stagger by 100 ms each, independent
     * of one another.
     */
    private void playStarDelayed(final LikeButton likeButton, int delay){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                likeButton.setLiked(true);
            }
        }, delay);
    }

    @Override
    public void onClick(View v) {
        if(v == closeButton){
            dismissDialog();
        }else if(v == rateButton){
            // Set before dismissDialog so the dismiss listener sees it and skips the close report.
            rateClicked = true;
            openGooglePlay();
            dismissDialog();
            // Adding 3 always lifts the count to at least 3, the limit at which the launcher stops
            // showing the prompt; for example, a first showing leaves the count at 1, and rating
            // then makes it 4.
            incrementRateCount(3);
            reportRateClick();
        }
    }

    private void openGooglePlay(){
        try {
            MarketUtils.openMarket(RateActivity.this, getPackageName());
        } catch (MarketUtils.MarketNotFoundException e) {
            ToastUtils.show(getString(R.string.durec_no_browser_app, "Google Play"));
        }
    }

    private void dismissDialog(){
        // These checks make repeated calls harmless, for example a back press after the dialog has
        // already gone.
        if(rateDialog != null && rateDialog.isShowing()){
            rateDialog.dismiss();
        }
    }

    /**
     * A rotation or a recreation by the system takes the dialog's window down with the activity;
     * that is no close by the user, so this dismissal neither finishes nor reports.
     */
    @Override
    protected void onDestroy() {
        rateDialog.setOnDismissListener(null);
        rateDialog.dismiss();
        super.onDestroy();
    }


    @Override
    public String getPageName() {
        return "评分引导对话框";
    }

    private void reportRateClick(){
        ErrorReporter.logEvent("settings_details", "rate", "dialog");
    }
    private void reportRateClose(){
        ErrorReporter.logEvent("settings_details", "rate_close", null);
    }

    @Override
    public void onBackPressed() {
        // Dismissing first lets the listener run its close report; super then finishes the
        // activity as well.
        dismissDialog();
        super.onBackPressed();
    }
}
