/*
 * Lists the supported ad formats, each carrying a fixed numeric code from 1 to 5 that getValue
 * exposes.
 */
package com.valvilio.rmp.mobile;

/**
 * Ad types and their respective codes.<br>
 * Supported ad types:<br>
 * <ul>
 * <li>{@link #BANNER}
 * <li>{@link #INTERSTITIAL}
 * <li>{@link #NATIVE}
 * <li>{@link #HYBRID}
 * <li>{@link #VIDEO}
 * </ul>
 */
public enum AdType {
    /**
     * Banner type
     */
    BANNER(1),
    /**
     * Interstitial type
     */
    INTERSTITIAL(2),
    /**
     * Native type
     */
    NATIVE(3),
    /**
     * Hybrid type
     */
    HYBRID(4),
    /**
     * Video type
     */
    VIDEO(5);

    /**
     * Distinct for each constant and one higher than ordinal(); for example, BANNER maps to 1, not
     * 0.
     */
    private final int value;

    AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
