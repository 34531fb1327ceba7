package com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.model.response;

/** The server's record of the bound PayPal account and its donation settings. */
public class BindResponse {

    public BindResponseData data;

    public static class BindResponseData {
        public String paypalAccount;
        public String rewardUrl;
        /**
         * In cents, e.g. 500 for 5.00.
         */
        public long minRewardCents;
        public boolean donationEnabled;

        public boolean isDonationEnabled() {
            return donationEnabled;
        }
    }
}
