/*
 * Wraps one Retrofit call and folds its outcomes into two callback methods: a 2xx answer with a
 * body goes to onSuccess, and everything else goes to onFailure with a short message.
 */
package com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.request.base;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One server call; its answer reaches the callback on the main thread, a failed or empty answer as
 * onFailure.
 */
public class ApiRequest<T> {

    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onFailure(String errorMsg);
    }

    private final ResultCallback<T> callback;
    private final Call<T> call;

    public ApiRequest(ResultCallback<T> callback, Call<T> call) {
        this.callback = callback;
        this.call = call;
    }

    /**
     * A Retrofit call can be enqueued only once, so each instance is executed once.
     */
    public void execute() {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    // For example, a 404 arrives as "HTTP 404", and a 204 with no body arrives as
                    // "HTTP 204".
                    callback.onFailure("HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // A null exception message becomes the text "null".
                callback.onFailure(String.valueOf(t.getMessage()));
            }
        });
    }
}
