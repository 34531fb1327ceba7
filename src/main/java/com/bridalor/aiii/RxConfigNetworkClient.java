/*
 * Gets the config either from the server or from the still-valid cache and reports it to an
 * RxConfigListener. A network fetch is used only when there is no cache or its expiry has passed.
 * The request is checked, sent as a GET with query parameters, and the response is decrypted with
 * the app code before being parsed as JSON. Results are delivered on the Android main thread, and
 * a successful network result is then stored in the cache.
 */
package com.bridalor.aiii;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.rx2androidnetworking.Rx2AndroidNetworking;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

final class RxConfigNetworkClient implements RxConfigClient {

    private RxConfigCache cache = null;

    public RxConfigNetworkClient(RxConfigCache cache) {
        this.cache = cache;
    }

    /**
     * Gives the HTTP-level error code for networking errors, and -1 for everything else, including
     * validation and decryption failures.
     */
    private int toErrorCode(final Throwable e) {
        return e instanceof ANError
                ? ((ANError) e).getErrorCode()
                : -1;
    }

    /**
     * Checks run in order, and the first failure returns an error Single with no network call. The
     * checks are: null request, empty app id, empty app code, empty version name, then null
     * version code.
     */
    public Single<JSONObject> buildRequest(final RxAppRequest request) {
        Single<JSONObject> task;

        if (request == null) {
            task = Single.error(new NullPointerException("RxAppRequest is null"));
        } else if (TextUtils.isEmpty(request.getAppId())) {
            task = Single.error(new RxInvalidRequestParams("App Id is empty"));
        } else if (TextUtils.isEmpty(request.getAppCode())) {
            task = Single.error(new RxInvalidRequestParams("App Code is invalid"));
        } else if (TextUtils.isEmpty(request.getVersionName())) {
            task = Single.error(new RxInvalidRequestParams("App Version Name is empty"));
        } else if (null == request.getVersionCode()) {
            task = Single.error(new RxInvalidRequestParams("App Version Code is null"));
        } else {
            // Fills in the device language when the caller left it empty.
            if (TextUtils.isEmpty(request.getLanguage())) {
                request.setLanguage(Locale.getDefault().getLanguage());
            }

            try {
                // The endpoint URL is decoded from a Base64 constant. The tag matches the one
                // cancel uses, and the Android system property http.agent is sent as the
                // User-Agent.
                task = Rx2AndroidNetworking.get(new String(Base64.decode("aHR0cHM6Ly9yeGNvbmZpZy5jb20vYXBpLzEuMC9jb25maWcv", Base64.DEFAULT), "UTF-8"))
                        .setTag("RxConfigClient")
                        .setPriority(Priority.HIGH)
                        .addHeaders("User-Agent", System.getProperty("http.agent"))
                        .addQueryParameter("appId", request.getAppId())
                        .addQueryParameter("appCode", request.getAppCode())
                        .addQueryParameter("verCode", request.getVersionCode() + "")
                        .addQueryParameter("verName", request.getVersionName())
                        .addQueryParameter("lang", request.getLanguage())
                        .addQueryParameter("ts", (request.getTimestamp() == null ? new Date().getTime() : request.getTimestamp()) + "")
                        .build()
                        .getStringSingle()
                        .map(new Function<String, JSONObject>() {
                            @Override
                            public JSONObject apply(String encoded) throws Exception {
                                JSONObject input = null;

                                try {
                                    byte[] data = RxCipher.decryptBase64(encoded, request.getAppCode());

                                    input = new JSONObject(new String(data, "UTF-8"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // The real cause fails the stream, not a null result.
                                    throw e;
                                }

                                return input;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            } catch (Exception e) {
                // Any exception while building the request is reported as "Invalid Url".
                task = Single.error(new UnsupportedEncodingException("Invalid Url"));
            }
        }

        return task;
    }

    @Override
    public SingleObserver<JSONObject> fetch(final RxAppRequest request, final RxConfigListener listener) {
        // A cache that was never written has a stored expiry of 0, so it counts as expired and the
        // first call goes to the network.
        if (cache == null || cache.isExpried()) {
            return buildRequest(request)
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) {
                            if (listener != null){
                                listener.onFetching();
                            }
                        }
                    })
                    .subscribeWith(new DisposableSingleObserver<JSONObject>() {
                        // The listener runs before the cache is written, so during onFetchSuccess
                        // the old expiry is still stored.
                        protected void handleResult(JSONObject data) {
                            if (listener != null) {
                                listener.onFetchSuccess(data);
                            }

                            if (cache != null) {
                                cache.put(data);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (listener != null) {
                                listener.onFetchFailure(e, toErrorCode(e));
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject data) {
                            handleResult(data);
                        }
                    });
        } else {
            // A cache read never refreshes the expiry, so the server is asked again once this
            // copy's time has passed.
            return cache.get()
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) {
                            if (listener != null){
                                listener.onFetching();
                            }
                        }
                    })
                    .subscribeWith(new DisposableSingleObserver<JSONObject>() {
                        protected void handleResult(JSONObject data) {
                            // Data is null only as a safeguard, since the cache Single signals an
                            // empty store through onError.
                            if (data == null) {
                                Log.e("RxConfigClient", "Data is null");
                                return;
                            }

                            if (listener != null) {
                                listener.onFetchSuccess(data);
                            }

                            if (RxConfigApp.get() != null && RxConfigApp.get().getCrashlytics() != null) {
                                RxConfigApp.get().getCrashlytics().log(Log.INFO, "RxConfigClient", "Get configs from cache...");
                            } else {
                                Log.i("RxConfigClient", "Get configs from cache...");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (listener != null) {
                                listener.onFetchFailure(e, toErrorCode(e));
                            }
                        }

                        @Override
                        public void onSuccess(JSONObject data) {
                            handleResult(data);
                        }
                    });
        }
    }

    @Override
    public void cancel() {
        // Drops only requests tagged in buildRequest. A cache read already in progress still calls
        // the listener.
        AndroidNetworking.forceCancel("RxConfigClient");
    }
}
