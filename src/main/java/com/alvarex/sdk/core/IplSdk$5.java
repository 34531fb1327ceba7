package com.alvarex.sdk.core;

import com.alvarex.sdk.store.InstallInfo;

/**
 * Marks that install info was generated, then hands it to the private report method.
 */
final class IplSdk$5 implements IplSdk.ResultCallback<InstallInfo> {

    @Override
    public void onResult(InstallInfo obj) {
        IplSdk.instance.sender.reportDeeplink("install_info_generated");
        IplSdk.dispatchInstallInfo(IplSdk.instance, obj);
    }
}
