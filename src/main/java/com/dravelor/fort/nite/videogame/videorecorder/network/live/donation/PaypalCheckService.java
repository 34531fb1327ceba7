package com.dravelor.fort.nite.videogame.videorecorder.network.live.donation;

import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.model.response.BindResponse;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.model.response.DonateAvailableResponse;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.model.response.RewardRangeResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The donation server's API: PayPal availability, the reward range (cents), and the bound account's
 * settings, each change answered with the account's bind data.
 */
public interface PaypalCheckService {

    /**
     * Paths are relative, so they resolve under the configured server address.
     */
    @GET("donation/available")
    Call<DonateAvailableResponse> checkDonateAvailable();

    @GET("donation/range")
    Call<RewardRangeResponse> getDonationRange();

    /** An empty account unbinds. */
    @FormUrlEncoded
    @POST("donation/bind")
    Call<BindResponse> bind(@Field("paypal_account") String paypalAccount);

    /**
     * The form field is sent as "true" or "false".
     */
    @FormUrlEncoded
    @POST("donation/switch")
    Call<BindResponse> updateDonationSwitch(@Field("enable") boolean enable);

    @FormUrlEncoded
    @POST("donation/min_reward")
    Call<BindResponse> updateMinReward(@Field("cents") long cents);
}
