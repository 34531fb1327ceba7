/*
 * The input starts with the locally saved account, and Save sends the trimmed text to the server's
 * bind call. An answer with data overwrites the local donation state through DonationConfig before
 * the broadcast goes out, so receivers read the new values. An answer without data and a network
 * failure both end in the same toast and leave the screen open for another try. The
 * paypal_available extra only switches the limited-service tip.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.tools;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.dravelor.fort.nite.videogame.videorecorder.base.network.api.factory.ServiceLocator;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.PaypalCheckService;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.model.response.BindResponse;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.request.base.ApiRequest;
import com.privaria.aiii.screen.recorder.BaseQuitActivity;
import com.privaria.aiii.screen.recorder.main.live.tools.DonationConfig;
import com.privaria.aiii.screen.recorder.ui.ToastUtils;

/**
 * Binds the PayPal account that receives donations on the server (an empty one unbinds), saves
 * the server's answer and tells the donation screens: PAYPAL_UPDATED, or PAYPAL_CLEARED when no
 * account is left.
 */
public class PaypalAccountEditActivity extends BaseQuitActivity {

    /**
     * No NEW_TASK flag is added, so the context passed in is expected to be an activity;
     * paypalAvailable false makes the screen show its limited tip.
     */
    public static void start(Context context, String from, boolean paypalAvailable) {
        Intent intent = new Intent(context, PaypalAccountEditActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("paypal_available", paypalAvailable);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.durec_paypal_edit_activity);
        ((TextView) findViewById(R.id.durec_title)).setText(R.string.durec_paypal_account);
        findViewById(R.id.durec_back).setOnClickListener(v -> finish());
        // The extra defaults to true, so a caller that leaves it out gets the tip hidden.
        findViewById(R.id.paypal_limited_tip).setVisibility(
                getIntent().getBooleanExtra("paypal_available", true) ? View.GONE : View.VISIBLE);
        EditText input = findViewById(R.id.paypal_account_input);
        // When nothing is saved the getter returns null, which TextView shows as an empty field.
        input.setText(DonationConfig.getPaypalAccount());
        // Trimming means input of only spaces is sent as the empty account.
        findViewById(R.id.paypal_save).setOnClickListener(v -> bind(input.getText().toString().trim()));
    }

    private void bind(String account) {
        new ApiRequest<BindResponse>(new ApiRequest.ResultCallback<BindResponse>() {
            @Override
            public void onSuccess(BindResponse response) {
                // A missing payload goes through onFailure, so the user sees the same toast as for
                // a network error and the screen stays open.
                if (response.data == null) {
                    onFailure("result is null");
                    return;
                }
                DonationConfig.saveBindData(response.data);
                // The choice of action comes from the server's answer, not from the typed text: if
                // the server still returns an account after an empty input, PAYPAL_UPDATED is
                // sent.
                boolean cleared = TextUtils.isEmpty(response.data.paypalAccount);
                LocalBroadcastManager.getInstance(PaypalAccountEditActivity.this).sendBroadcast(new Intent(cleared
                        ? "com.dravelor.fort.nite.videogame.videorecorder.action.PAYPAL_CLEARED"
                        : "com.dravelor.fort.nite.videogame.videorecorder.action.PAYPAL_UPDATED"));
                // The screen closes only on success; both failure paths leave it open.
                finish();
            }

            @Override
            public void onFailure(String errorMsg) {
                ToastUtils.showText(getString(R.string.durec_fail_to_connect_service, getString(R.string.app_name)));
            }
        }, ServiceLocator.create(PaypalCheckService.class).bind(account)).execute();
    }

    @Override
    public String getPageName() {
        return "PaypalAccountEditActivity";
    }

    @Override
    protected String getAffinity() {
        return "youtube";
    }
}
