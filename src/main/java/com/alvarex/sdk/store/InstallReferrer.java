/*
 * Immutable record of a received install referrer: the time it arrived, the milliseconds from
 * install to that moment, and the referrer text, which may be null.
 */
package com.alvarex.sdk.store;

public class InstallReferrer {
    private long receivedTime;
    private long installToNow;
    private String referrer;

    public InstallReferrer(long receivedTime, long installToNow, String referrer){
        this.receivedTime = receivedTime;
        this.installToNow = installToNow;
        this.referrer = referrer;
    }

    public long getReceivedTime(){
        return receivedTime;
    }

    public long getInstallToNow(){
        return installToNow;
    }

    public String getReferrer(){
        return referrer;
    }

}
