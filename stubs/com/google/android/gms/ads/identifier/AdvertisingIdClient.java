/*
 * Stand-in for the device's advertising id service, on the test class path only. The SDK looks it
 * up by reflection. The id is a random UUID made once per process; limit-ad-tracking comes from the
 * system property "advertising.limitAdTracking".
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import java.util.UUID;

/** Stand-in for the advertising id client. */
public class AdvertisingIdClient {

    private static final String ID = UUID.randomUUID().toString();

    /**
     * Returns the advertising id info of this process.
     *
     * @param context ignored
     * @return the id info
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info();
    }

    /** Advertising id info. */
    public static class Info {

        /** @return the advertising id, a random UUID made once per process */
        public String getId() {
            return ID;
        }

        /** @return the value of the system property "advertising.limitAdTracking" */
        public boolean isLimitAdTrackingEnabled() {
            return Boolean.getBoolean("advertising.limitAdTracking");
        }
    }
}
