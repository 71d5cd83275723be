/*
 * Events a native event tracker can report, with their OpenRTB Native 1.2 codes.
 */
package com.valvilio.rmp.mobile.openrtb.nativead;

public enum EventType {
    IMPRESSION(1),
    VIEWABLE_MRC50(2),
    VIEWABLE_MRC100(3),
    VIEWABLE_VIDEO50(4);

    private final int value;

    EventType(int value) {
        this.value = value;
    }

    /**
     * @return the event with that code, or null for an unknown code
     */
    public static EventType fromValue(int value) {
        for (EventType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
