/*
 * Holds process-wide debug values in static fields, read and written through synchronized static
 * accessors, so every caller in the process sees the same settings. resetDebugValues puts the
 * values back to their starting state through the same setters, except that the ad unit ID keeps
 * its value. Extra properties are a shared key/value map managed with add, remove and get.
 */
package com.valvilio.rmp.mobile;

import java.util.HashMap;
import java.util.Map;

public class DebugSettings {

    /**
     * Stored as 1 or 0 rather than a boolean. setSecureRequests maps true to 1 and false to 0, so
     * the starting value 1 equals setSecureRequests(true).
     */
    private static int secureRequests = 1;
    private static boolean isTestRequest = false;
    private static boolean limitAdTracking = false;
    private static String customDeviceId = "";
    private static String ipv4 = "";
    private static String ipv6 = "";
    private static String adUnitId = "";
    private final static HashMap<String, String> extraProperties = new HashMap<>();

    /**
     * Each value is reset through its own setter, so the stored forms match what a caller would
     * set. For example, secureRequests returns to 1. The extra property map is emptied.
     */
    public static void resetDebugValues() {
        DebugSettings.setSecureRequests(true);
        DebugSettings.setIsTestRequest(false);
        DebugSettings.setLimitAdTracking(false);
        DebugSettings.setCustomDeviceId("");
        DebugSettings.setIpv4("");
        DebugSettings.setIpv6("");
        DebugSettings.extraProperties.clear();
    }

    public static synchronized int getSecureRequests() {
        return DebugSettings.secureRequests;
    }
    public static synchronized void setSecureRequests(boolean secureRequests) {
        DebugSettings.secureRequests = secureRequests ? 1 : 0;
    }

    public static synchronized boolean getIsTestRequest() {
        return isTestRequest;
    }
    public static synchronized void setIsTestRequest(boolean isTestRequest) {
        DebugSettings.isTestRequest = isTestRequest;
    }

    public static synchronized boolean getLimitAdTracking() {
        return limitAdTracking;
    }
    public static synchronized void setLimitAdTracking(boolean limitAdTracking) {
        DebugSettings.limitAdTracking = limitAdTracking;
    }

    public static synchronized String getCustomDeviceId() {
        return customDeviceId;
    }
    public static synchronized void setCustomDeviceId(String customDeviceId) {
        DebugSettings.customDeviceId = customDeviceId;
    }

    public static synchronized String getIpv4() {
        return ipv4;
    }
    public static synchronized void setIpv4(String ipv4) {
        DebugSettings.ipv4 = ipv4;
    }

    public static synchronized String getIpv6() {
        return ipv6;
    }
    public static synchronized void setIpv6(String ipv6) {
        DebugSettings.ipv6 = ipv6;
    }

    @SuppressWarnings("WeakerAccess")
    public static synchronized Map<String, String> getExtraProperties() {
        // Returns the stored map itself, not a copy, so changes made through the returned map
        // change the extra properties directly.
        return extraProperties;
    }

    public static synchronized void addExtraProperty(String key, String value) {
        // An existing value under the same key is replaced.
        extraProperties.put(key, value);
    }

    public static synchronized void removeExtraProperty(String key) {
        extraProperties.remove(key);
    }

    public static synchronized String getAdUnitId() {
        return adUnitId;
    }

    /**
     * This setter is the only place adUnitId changes. resetDebugValues leaves it as it is.
     */
    public static synchronized void setAdUnitId(String newAdUnitId) {
        DebugSettings.adUnitId = newAdUnitId;
    }
}
