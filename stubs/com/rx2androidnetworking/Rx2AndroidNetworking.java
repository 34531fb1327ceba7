package com.rx2androidnetworking;

/**
 * Part of the Fast Android Networking replacement (see com.androidnetworking.AndroidNetworking):
 * the RxJava 2 entry point.
 */
public class Rx2AndroidNetworking {

    public static Rx2ANRequest.GetRequestBuilder get(String url) {
        return new Rx2ANRequest.GetRequestBuilder(url);
    }
}
