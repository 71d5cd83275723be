/*
 * Read-only view of the SDK state that a bid fetch needs: the URL of the Host set on GAPMobile
 * (null without one) and the application context.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;

final class SdkConfig {
    private static final SdkConfig config = new SdkConfig();

    private SdkConfig() {
    }

    static SdkConfig getConfig() {
        return config;
    }

    static Context getContext() {
        return AdSdkState.getContext();
    }

    String getHostUrl() {
        Host host = AdSdkState.getHost();
        return host == null ? null : host.getHostUrl();
    }
}
