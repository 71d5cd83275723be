/*
 * Kinds of image asset a native request asks for, with their OpenRTB Native 1.2 codes.
 */
package com.valvilio.rmp.mobile.openrtb.nativead;

public enum ImageAssetType {
    ICON(1),
    MAIN(3);

    private final int value;

    ImageAssetType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
