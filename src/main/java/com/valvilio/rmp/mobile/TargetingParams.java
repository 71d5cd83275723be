/*
 * Process-wide targeting values that an app sets and the request builders read: app bundle,
 * domain and store URL, the user's year of birth, gender and location, the GDPR flag, consent
 * string and masking, and the CCPA string. getAaid runs AdvertisingIDFetcher once, on a worker
 * thread, and hands every later caller the same result; without the advertising id service there
 * is none.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;
import android.location.Location;

import com.valvilio.rmp.mobile.openrtb.request.AdvertisingID;
import com.valvilio.rmp.mobile.openrtb.request.AdvertisingIDFetcher;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class TargetingParams {

    /**
     * The user's gender; UNKNOWN sends none.
     */
    public enum Gender {
        MALE,
        FEMALE,
        OTHER,
        UNKNOWN
    }

    private static String bundleName;
    private static String domain;
    private static String storeUrl;
    private static boolean subjectToGDPR = false;
    private static String gdprConsentString;
    private static boolean gdprMasking = false;
    private static Location location;
    private static int yearOfBirth = 0;
    private static Gender gender = Gender.UNKNOWN;
    private static String ccpaString;
    private static FutureTask<AdvertisingID> aaid;

    private TargetingParams() {
    }

    public static synchronized String getBundleName() {
        return bundleName;
    }

    public static synchronized void setBundleName(String bundleName) {
        TargetingParams.bundleName = bundleName;
    }

    public static synchronized String getDomain() {
        return domain;
    }

    public static synchronized void setDomain(String domain) {
        TargetingParams.domain = domain;
    }

    public static synchronized String getStoreUrl() {
        return storeUrl;
    }

    public static synchronized void setStoreUrl(String storeUrl) {
        TargetingParams.storeUrl = storeUrl;
    }

    public static synchronized boolean isSubjectToGDPR() {
        return subjectToGDPR;
    }

    public static synchronized void setSubjectToGDPR(boolean subjectToGDPR) {
        TargetingParams.subjectToGDPR = subjectToGDPR;
    }

    /**
     * @return the TCF v2 consent string, read only when the user is subject to GDPR
     */
    public static synchronized String getGDPRConsentString() {
        return gdprConsentString;
    }

    public static synchronized void setGDPRConsentString(String consentString) {
        TargetingParams.gdprConsentString = consentString;
    }

    /**
     * @return whether the advertising id and location are masked when the consent lacks the
     * storage and basic selection purposes
     */
    public static synchronized boolean gdprMaskingEnabled() {
        return gdprMasking;
    }

    public static synchronized void setGDPRMaskingEnabled(boolean masking) {
        TargetingParams.gdprMasking = masking;
    }

    public static synchronized Location getLocation() {
        return location;
    }

    /**
     * @param location the user's location, or null to send none
     */
    public static synchronized void setLocation(Location location) {
        TargetingParams.location = location;
    }

    public static synchronized int getYearOfBirth() {
        return yearOfBirth;
    }

    /**
     * @param yearOfBirth the user's year of birth; 0 sends none
     */
    public static synchronized void setYearOfBirth(int yearOfBirth) {
        TargetingParams.yearOfBirth = yearOfBirth;
    }

    public static synchronized Gender getGender() {
        return gender;
    }

    public static synchronized void setGender(Gender gender) {
        TargetingParams.gender = gender;
    }

    public static synchronized String getCCPAString() {
        return ccpaString;
    }

    /**
     * @param ccpaString the US privacy string, or null to send none
     */
    public static synchronized void setCCPAString(String ccpaString) {
        TargetingParams.ccpaString = ccpaString;
    }

    /**
     * Blocks until the advertising id is read, so it is called off the main thread, as the bid
     * fetch does.
     *
     * @return the device's advertising id, or null without a context or the advertising id service
     */
    public static AdvertisingID getAaid() {
        FutureTask<AdvertisingID> task;
        synchronized (TargetingParams.class) {
            Context context = GAPMobile.getApplicationContext();
            if (aaid == null && context != null) {
                aaid = new FutureTask<>(new AdvertisingIDFetcher(context));
                new Thread(aaid).start();
            }
            task = aaid;
        }
        if (task == null) {
            return null;
        }
        try {
            return task.get();
        } catch (ExecutionException e) {
            LogUtil.d("No advertising id: " + e.getCause());
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
