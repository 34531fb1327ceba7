package com.dravelor.fort.nite.videogame.videorecorder.network.live.donation.model.response;

/** The allowed minimum reward, in cents; code 0 is success. */
public class RewardRangeResponse {

    /**
     * Stays -1 when the answer has no code, so such an answer is not a success.
     */
    public int code = -1;
    public Data data;

    public boolean isSuccess() {
        return code == 0 && data != null;
    }

    public static class Data {
        public long min;
        public long max;
    }
}
