package com.dravelor.fort.nite.videogame.videorecorder.base.network.api.factory;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dravelor.fort.nite.videogame.videorecorder.R;
import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes the app's Retrofit services for its server, whose address is the "donation_server_url"
 * setting (default: the string of that name, on loopback). Answers come on the main thread.
 */
public class ServiceLocator {

    private static Retrofit retrofit;

    /**
     * Synchronized because the shared Retrofit instance may be replaced here.
     */
    public static synchronized <T> T create(Class<T> service) {
        Context context = ScreenRecorderApplication.getAppContext();
        String baseUrl = PreferenceManager.getDefaultSharedPreferences(context)
                .getString("donation_server_url", context.getString(R.string.donation_server_url));
        // It is rebuilt when the setting changes, so the next service uses the new address;
        // services made earlier keep the old one.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            Handler main = new Handler(Looper.getMainLooper());
            // Retrofit needs the address to end in "/" or it throws. Callbacks are posted to the
            // main thread.
            retrofit = new Retrofit.Builder().baseUrl(baseUrl).callbackExecutor(main::post)
                    .addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit.create(service);
    }
}
