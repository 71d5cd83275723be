package com.valvilio.rmp.mobile;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * This class maintains the running state of ad sdk. There are some cases when a static field
 * is required to persist Ad SDK state. Such fields are private and exposed
 * through static methods.
 */
class AdSdkState {

    private static Host host = null;
    private static boolean initialized = false;
    private static boolean shareGeoLocation = false;
    private static WeakReference<Context> contextRef;

    /**
     * Gets current host.
     *
     * @return current host of the Ad SDK.
     */
    static Host getHost() {
        return AdSdkState.host;
    }

    /**
     * Sets specified value as current host of Ad SDK
     *
     * @param host new host for Ad SDK.
     */
    static void setHost(Host host) {
        AdSdkState.host = host;
    }

    static boolean isInitialized() {
        return initialized;
    }

    static void setInitialized(boolean initialized) {
        AdSdkState.initialized = initialized;
    }

    static boolean isShareGeoLocation() {
        return shareGeoLocation;
    }

    static void setShareGeoLocation(boolean shareGeoLocation) {
        AdSdkState.shareGeoLocation = shareGeoLocation;
    }

    static Context getContext() {
        if (contextRef != null) {
            return contextRef.get();
        }
        return null;
    }

    static void setContext(Context ctx) {
        contextRef = new WeakReference<>(ctx);
    }
}
