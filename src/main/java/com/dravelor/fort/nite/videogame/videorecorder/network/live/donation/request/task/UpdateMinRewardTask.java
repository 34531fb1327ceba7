package com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.request.task;

import com.dravelor.fort.nite.videogame.videorecorder.base.network.api.factory.ServiceLocator;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.PaypalCheckService;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.model.response.BindResponse;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.request.base.ApiRequest;

import retrofit2.Call;

/** Sends the minimum reward, in cents. */
public class UpdateMinRewardTask extends ApiRequest<BindResponse> {

    private final long cents;

    public UpdateMinRewardTask(ResultCallback<BindResponse> callback, long cents) {
        super(callback);
        this.cents = cents;
    }

    @Override
    protected Call<BindResponse> createCall() {
        return ServiceLocator.create(PaypalCheckService.class).updateMinReward(cents);
    }
}
