/*
 * Kinds of data asset a native request asks for, with their OpenRTB Native 1.2 codes.
 */
package com.valvilio.rmp.mobile.openrtb.nativead;

public enum DataAssetType {
    SPONSORED(1),
    DESC(2),
    CTA_TEXT(12);

    private final int value;

    DataAssetType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
