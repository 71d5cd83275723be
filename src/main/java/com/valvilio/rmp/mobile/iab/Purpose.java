/*
 * Maps consent purposes to numeric ids and back, with UNDEFINED (-1) for any id outside 1 to 5.
 */
package com.valvilio.rmp.mobile.iab;

public enum Purpose {
    STORAGE_AND_ACCESS(1),
    PERSONALIZATION(2),
    AD_SELECTION(3),
    CONTENT_DELIVERY(4),
    MEASUREMENT(5),
    UNDEFINED(-1);

    private final int code;

    Purpose(int code) {
        this.code = code;
    }

    /**
     * Overloads the built-in valueOf(String). For example, valueOf(7) or valueOf(0) returns
     * UNDEFINED instead of throwing.
     */
    public static Purpose valueOf(int code) {
        switch(code) {
            case 1: return STORAGE_AND_ACCESS;
            case 2: return PERSONALIZATION;
            case 3: return AD_SELECTION;
            case 4: return CONTENT_DELIVERY;
            case 5: return MEASUREMENT;
            default: return UNDEFINED;
        }
    }

    public int getId() {
        return this.code;
    }
}
