package com.bridalor.aiii;

import io.reactivex.SingleObserver;

import org.json.JSONObject;

/**
 * Source of config JSON; an implementation chooses between network and cache and reports through
 * the listener.
 */
interface RxConfigClient {

    /**
     * Forcefully cancel any active request
     */
    void cancel();

    /**
     * Fetch an app configs
     *
     * @param task
     * @param listener
     * @return
     */
    SingleObserver<JSONObject> fetch(RxAppRequest task, RxConfigListener listener);
}
