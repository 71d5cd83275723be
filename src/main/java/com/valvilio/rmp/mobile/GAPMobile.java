package com.valvilio.rmp.mobile;

import android.content.Context;

/**
 * Main GAP mobile sdk object, with global host and communication configuration
 */
public class GAPMobile {
    /**
     * Only static members; not meant to be instantiated.
     */
    private GAPMobile() {
    }

    public static Host getHost() {
        return AdSdkState.getHost();
    }

    public static void setHost(Host host) {
        AdSdkState.setHost(host);
    }

    /**
     * This reads AdSdkState's share-geo flag, and the setter below writes that same flag.
     */
    public static boolean isShareGeoLocation() {
        return AdSdkState.isShareGeoLocation();
    }

    public static void setShareGeoLocation(boolean shareGeoLocation) {
        AdSdkState.setShareGeoLocation(shareGeoLocation);
    }

    /**
     * Get the application context.
     *
     * @return the application context to pass to the ad sdk.
     */
    public static Context getApplicationContext() {
        return AdSdkState.getContext();
    }

    /**
     * Set the application context.
     *
     * @param applicationContext the application context to pass to the ad sdk.
     */
    public static void setApplicationContext(Context applicationContext) {
        // Held globally in AdSdkState and shared by every ad in the process.
        AdSdkState.setContext(applicationContext);
    }
}
