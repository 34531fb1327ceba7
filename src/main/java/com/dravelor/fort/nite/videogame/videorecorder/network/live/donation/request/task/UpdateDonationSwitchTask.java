/*
 * Builds the donation switch call when constructed and leaves sending it to the inherited
 * execute().
 */
package com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.request.task;

import com.dravelor.fort.nite.videogame.videorecorder.base.network.api.factory.ServiceLocator;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.PaypalCheckService;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.model.response.BindResponse;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.request.base.ApiRequest;

/** Sends the donation on/off switch. */
public class UpdateDonationSwitchTask extends ApiRequest<BindResponse> {

    public UpdateDonationSwitchTask(ResultCallback<BindResponse> callback, boolean enable) {
        // ServiceLocator is asked here, so the server address set at construction is the one used,
        // even if the setting changes before execute().
        super(callback, ServiceLocator.create(PaypalCheckService.class).updateDonationSwitch(enable));
    }
}
