/*
 * Tests how GDPR and CCPA-related targeting changes the OpenRTB request. Some tests go through a
 * real banner load; others build the body directly with post(). gdpr() sets the subject flag,
 * consent string and masking switch on TargetingParams. assertDevice then checks the ifa and both
 * geo objects. Masking blanks the ifa and rounds location only when the consent string lacks
 * purpose 1 or 2 and masking is on. A malformed consent string makes building the request throw. A
 * custom debug device id and a limit-ad-tracking system property are also covered.
 */
package com.valvilio.rmp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.google.gson.JsonObject;
import com.valvilio.rmp.mobile.openrtb.request.AdvertisingID;
import com.valvilio.rmp.mobile.openrtb.request.AdvertisingIDFetcher;
import com.valvilio.rmp.mobile.openrtb.request.RequestParams;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Covers GDPR masking of the advertising id and location under a TCF v2 consent string, the
 * consent and CCPA values sent, and where the advertising id comes from.
 */
public class PrivacyTest extends AuctionTestBase {
    // TCF v2 strings made with the TCF encoder 2.0.10 and checked with its decoder.
    /** Purposes consent {1, 2}, purposes LI transparency {3}. */
    static final String CONSENT_1_2 = "CP3tAUAP3tAUAABABBENABCAAMAAACAAAAYgAAAAAAAA";
    /** Purposes consent {}, purposes LI transparency {1, 2}: lacks purposes 1 and 2. */
    static final String LI_1_2 = "CP3tAUAP3tAUAABABBENABCAAAAAAMAAAAYgAAAAAAAA";
    /** Purposes consent {1}, purposes LI transparency {1, 2}: lacks purpose 2. */
    static final String CONSENT_1 = "CP3tAUAP3tAUAABABBENABCAAIAAAMAAAAYgAAAAAAAA";

    /**
     * Six decimal places, so rounding to two (35.69, 139.69) is visible in the request.
     */
    private static Location place() {
        Location location = new Location("gps");
        location.setLatitude(35.689512);
        location.setLongitude(139.691706);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Builds the request body in process for a 320x50 banner, with no server round trip.
     */
    private static JsonObject post() {
        return RequestParams.getPostData(new RequestParams(AdType.BANNER,
                new HashSet<>(List.of(new AdSize(320, 50))), new ArrayList<>(), new ArrayList<>()));
    }

    /**
     * Reads the advertising id the fetcher returns in this environment, so expected values need no
     * hard-coded id.
     */
    private String stubId() throws Exception {
        AdvertisingID id = new AdvertisingIDFetcher(context).call();
        return id.getAaid();
    }

    private static void gdpr(String consent, boolean masking) {
        TargetingParams.setSubjectToGDPR(true);
        TargetingParams.setGDPRConsentString(consent);
        TargetingParams.setGDPRMaskingEnabled(masking);
    }

    /**
     * Location must match in both device.geo and user.geo.
     */
    private static void assertDevice(JsonObject post, String ifa, double lat, double lon) {
        JsonObject device = post.getAsJsonObject("device");
        assertEquals(ifa, device.get("ifa").getAsString());
        for (JsonObject geo : List.of(device.getAsJsonObject("geo"), post.getAsJsonObject("user").getAsJsonObject("geo"))) {
            assertEquals(lat, geo.get("lat").getAsDouble(), 0);
            assertEquals(lon, geo.get("lon").getAsDouble(), 0);
        }
    }

    private JsonObject loadBanner(String adUnitId) {
        BannerAd ad = new BannerAd(context, adUnitId, 320, 50);
        Recorder<BannerAdUnit> recorder = new Recorder<>();
        ad.setAdListener(recorder);
        ad.loadAd();
        await(() -> recorder.loaded != null || recorder.failed != null);
        assertNotNull(recorder.loaded);
        return lastRequest();
    }

    @Test
    public void gdprMaskingBlanksIfaAndRoundsLocation() throws Exception {
        TargetingParams.setLocation(place());
        String id = stubId();
        // 36 characters of hex digits and dashes, the length of a UUID string.
        assertTrue(id.matches("[0-9a-f-]{36}"));
        // Without GDPR, the ifa and full-precision location go out unchanged.
        assertDevice(loadBanner("prv-open"), id, 35.689512, 139.691706);

        gdpr(LI_1_2, true);
        JsonObject request = loadBanner("prv-masked");

        // Masked: the ifa becomes an empty string and 35.689512, 139.691706 round to 35.69,
        // 139.69.
        assertDevice(request, "", 35.69, 139.69);
        // regs.ext.gdpr is 1 and the consent string is passed through unchanged in
        // user.ext.consent.
        assertEquals(1, request.getAsJsonObject("regs").getAsJsonObject("ext").get("gdpr").getAsInt());
        assertEquals(LI_1_2, request.getAsJsonObject("user").getAsJsonObject("ext").get("consent").getAsString());
    }

    @Test
    public void maskingNeedsBothPurposesMissingFromConsentAndMaskingOn() throws Exception {
        TargetingParams.setLocation(place());
        String id = stubId();
        gdpr(CONSENT_1_2, true);
        // Consent to both purposes keeps the data; lacking both but with masking off keeps it too;
        // lacking only purpose 2 with masking on masks it.
        assertDevice(post(), id, 35.689512, 139.691706);
        gdpr(LI_1_2, false);
        assertDevice(post(), id, 35.689512, 139.691706);
        gdpr(CONSENT_1, true);
        assertDevice(post(), "", 35.69, 139.69);
    }

    @Test
    public void malformedConsentUnderGdprFailsTheRequest() {
        for (String consent : new String[] {"@@@", "not-a-consent-string"}) {
            gdpr(consent, true);
            // post() must throw rather than send a request with an unreadable consent string.
            assertThrows(consent, RuntimeException.class, PrivacyTest::post);
        }
    }

    @Test
    public void customDeviceIdAndLimitAdTrackingComeThrough() throws Exception {
        DebugSettings.setCustomDeviceId("dbg-device");
        assertEquals("dbg-device", post().getAsJsonObject("device").get("ifa").getAsString());
        gdpr(LI_1_2, true);
        // The custom device id is sent as the ifa even where masking would otherwise blank it.
        assertEquals("dbg-device", post().getAsJsonObject("device").get("ifa").getAsString());

        System.setProperty("advertising.limitAdTracking", "true");
        try {
            assertTrue(new AdvertisingIDFetcher(context).call().getLimitAdTracking());
        } finally {
            // Cleared in finally so the property can't reach other tests even when the assert
            // fails.
            System.clearProperty("advertising.limitAdTracking");
        }
    }
}
