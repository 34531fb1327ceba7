package com.alvarex.sdk.core;

/**
 * The test-mode deep link step, run once the network is up. No deferred deep link service is
 * linked, so the fetch finds no link: it counts one try and resolves the step again, which stores
 * an empty link and runs the queued tasks.
 */
final class IplSdk$8 implements Runnable {

    @Override
    public void run() {
        IplSdk.retryDeepLink(IplSdk.instance);
    }
}
