package com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.request.task;

import com.dravelor.fort.nite.videogame.videorecorder.base.network.api.factory.ServiceLocator;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.PaypalCheckService;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.model.response.BindResponse;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.request.base.ApiRequest;

import retrofit2.Call;

/** Sends the donation on/off switch. */
public class UpdateDonationSwitchTask extends ApiRequest<BindResponse> {

    private final boolean enable;

    public UpdateDonationSwitchTask(ResultCallback<BindResponse> callback, boolean enable) {
        super(callback);
        this.enable = enable;
    }

    @Override
    protected Call<BindResponse> createCall() {
        return ServiceLocator.create(PaypalCheckService.class).updateDonationSwitch(enable);
    }
}
