package com.rx2androidnetworking;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;

import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.Single;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Part of the Fast Android Networking replacement (see com.androidnetworking.AndroidNetworking):
 * a GET request whose response body comes as a Single. A status outside 2xx, or no response,
 * fails it with an ANError carrying the status (0 without a response).
 */
public class Rx2ANRequest {

    private final Request request;

    private Rx2ANRequest(Request request) {
        this.request = request;
    }

    public Single<String> getStringSingle() {
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws ANError {
                try (Response response = AndroidNetworking.newCall(request).execute()) {
                    String body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        throw new ANError(response.code(), body, null);
                    }
                    return body;
                } catch (IOException e) {
                    throw new ANError(0, e.getMessage(), e);
                }
            }
        });
    }

    public static class GetRequestBuilder {

        private final HttpUrl.Builder url;
        private final Request.Builder request = new Request.Builder();

        GetRequestBuilder(String url) {
            this.url = HttpUrl.get(url).newBuilder();
        }

        public GetRequestBuilder setTag(Object tag) {
            request.tag(tag);
            return this;
        }

        /** OkHttp runs requests in order; the priority is accepted and not used. */
        public GetRequestBuilder setPriority(Priority priority) {
            return this;
        }

        /** A header without a value is left out. */
        public GetRequestBuilder addHeaders(String name, String value) {
            if (value != null) {
                request.header(name, value);
            }
            return this;
        }

        public GetRequestBuilder addQueryParameter(String name, String value) {
            url.addQueryParameter(name, value);
            return this;
        }

        public Rx2ANRequest build() {
            return new Rx2ANRequest(request.url(url.build()).get().build());
        }
    }
}
