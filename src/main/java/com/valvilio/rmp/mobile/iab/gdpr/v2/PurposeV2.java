/*
 * TCF v2 purposes that the request builders check, with their purpose ids.
 */
package com.valvilio.rmp.mobile.iab.gdpr.v2;

public enum PurposeV2 {
    STORAGE_AND_ACCESS(1),
    BASIC_SELECTION(2);

    private final int id;

    PurposeV2(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
