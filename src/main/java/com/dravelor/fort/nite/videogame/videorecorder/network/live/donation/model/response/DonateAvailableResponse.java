package com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.model.response;

/** Whether PayPal donations are available to this user. */
public class DonateAvailableResponse {

    public Data data;

    public static class Data {
        /**
         * False when the answer leaves it out, since Gson keeps the default.
         */
        public boolean available;
    }
}
