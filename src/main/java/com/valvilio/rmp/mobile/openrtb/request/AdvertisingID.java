/*
 * Holds an advertising id string and the limit-ad-tracking flag, both set once at construction and
 * read through getters.
 */
package com.valvilio.rmp.mobile.openrtb.request;

public class AdvertisingID {
    private String aaid;
    private boolean limitAdTracking;

    public AdvertisingID(String aaid, boolean limitAdTracking) {
        this.aaid = aaid;
        this.limitAdTracking = limitAdTracking;
    }

    public String getAaid() {
        return aaid;
    }

    public boolean getLimitAdTracking() {
        return limitAdTracking;
    }
}
