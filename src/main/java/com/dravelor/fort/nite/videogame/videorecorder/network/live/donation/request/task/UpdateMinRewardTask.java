/*
 * Prepares the minimum-reward POST at construction; nothing is sent until execute() is called.
 */
package com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.request.task;

import com.dravelor.fort.nite.videogame.videorecorder.base.network.api.factory.ServiceLocator;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.PaypalCheckService;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.model.response.BindResponse;
import com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.request.base.ApiRequest;

/** Sends the minimum reward, in cents. */
public class UpdateMinRewardTask extends ApiRequest<BindResponse> {

    public UpdateMinRewardTask(ResultCallback<BindResponse> callback, long cents) {
        // The cents go as one form field, e.g. 250 for 2.50; since ServiceLocator is read now, a
        // later change of server address does not reach this task.
        super(callback, ServiceLocator.create(PaypalCheckService.class).updateMinReward(cents));
    }
}
