/*
 * Screen for switching data sharing on or off. `start` stores the layout id in a static field
 * before launching. `onCreate` shows the stored choice, each toggle flips it on screen, and
 * `onPause` writes it to `ConsentPrefs`.
 */
package com.telnemex.gdpr.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnemex.gdpr.ConsentPrefs;
import com.telnemex.gdpr.GdprIds.GdprLayoutIds;
import com.telnemex.gdpr.GdprIds.GdprStringIds;
import com.telnemex.gdpr.GdprIds.GdprViewIds;

public class UserPlanActivity extends Activity {

    private static int layoutId = GdprLayoutIds.gdpr_activity_user_plan;

    /**
     * Overwritten in `onCreate` by the stored value, so this default never reaches the prefs.
     */
    private boolean agreed = true;
    private ImageView toggleView;
    private TextView contentView;

    public static void start(Context context, int layoutId) {
        UserPlanActivity.layoutId = layoutId;
        context.startActivity(new Intent(context, UserPlanActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        toggleView = findViewById(GdprViewIds.iv_toggle);
        contentView = findViewById(GdprViewIds.tv_content);
        updateState(ConsentPrefs.isDataSharingAllowed(this));
    }

    public void onClickBack(View view) {
        finish();
    }

    public void onClickToggle(View view) {
        updateState(!agreed);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saved when the screen pauses rather than on every toggle, so only the final state
        // counts.
        ConsentPrefs.setDataSharingAllowed(this, agreed);
    }

    /**
     * Keeps the field, the toggle's selected state and the content text in step.
     */
    private void updateState(boolean given) {
        agreed = given;
        toggleView.setSelected(agreed);
        contentView.setText(agreed ? GdprStringIds.gdpr_user_plan_content : GdprStringIds.gdpr_user_plan_content_deny);
    }
}
