/*
 * Gives read access to a stored consent record. It exposes the creation and update times, the CMP
 * that wrote the record, the vendor list version, and which purposes and vendors are allowed, plus
 * a byte form of the whole record.
 */
package com.valvilio.rmp.mobile.iab;

import java.util.Set;

public interface VendorConsent {
    int getVersion();

    /**
     * The date and time the information is stored in the cookie or local storage
     */
    long getConsentRecordCreated();

    /**
     * The date and time the information in the cookie or local storage was last updated
     */
    long getConsentRecordLastUpdated();

    int getCmpId();

    int getCmpVersion();

    int getConsentScreen();

    /**
     * Corresponds to the language code of the user interface elements in the CMP screen used to collect the end user
     * consent, which may match the IAB language signals within the OpenRTB protocol for the publisher.
     */
    String getConsentLanguage();

    int getVendorListVersion();

    /**
     * Allowed purposes are offered three ways: as raw ids, as Purpose constants, and as a packed
     * int.
     */
    Set<Integer> getAllowedPurposeIds();

    Set<Purpose> getAllowedPurposes();

    int getAllowedPurposesBits();

    Set<Integer> getAllowedVendorIds();

    int getMaxVendorId();

    /**
     * Purposes can be checked either by raw id or by Purpose constant.
     */
    boolean isPurposeAllowed(int id);

    boolean isPurposeAllowed(Purpose purpose);

    boolean isVendorAllowed(int vendorId);

    byte[] toByteArray();
}
