package com.bridalor.aiii;

import org.json.JSONObject;

/**
 * Callbacks for one fetch: onFetching runs on subscribe, then either success or failure follows.
 */
public interface RxConfigListener {
    /**
     * Failure callback
     * @param e
     * @param errorCode
     */
    void onFetchFailure(Throwable e, int errorCode);

    /**
     * Success callback
     * @param data
     */
    void onFetchSuccess(JSONObject data);

    /**
     * Fetching callback
     */
    void onFetching();
}
