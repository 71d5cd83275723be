/*
 * Checks the OpenRTB body that RequestParams.getPostData builds from one RequestParams plus the
 * static settings in DebugSettings and TargetingParams. Each test sets static values, builds the
 * body and reads back single fields or exact JSON strings, so key order inside banner, ext and
 * regs matters. clearApp resets only the three app fields. emptyAndUnsetValuesAreLeftOut still
 * expects no test flag, IP, year of birth or gender, so those must be back at their defaults when
 * it runs.
 */
package com.valvilio.rmp.mobile.openrtb.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.valvilio.rmp.mobile.AdSize;
import com.valvilio.rmp.mobile.AdType;
import com.valvilio.rmp.mobile.AuctionTestBase;
import com.valvilio.rmp.mobile.DebugSettings;
import com.valvilio.rmp.mobile.TargetingParams;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Covers the bid request body that getPostData builds from GAPMobile, DebugSettings and
 * TargetingParams: imp, device, app, user, regs and ext, and the values it leaves out.
 */
public class RequestParamsTest extends AuctionTestBase {

    @After
    public void clearApp() {
        TargetingParams.setBundleName(null);
        TargetingParams.setDomain(null);
        TargetingParams.setStoreUrl(null);
    }

    /**
     * Fixes one 320x50 size and copies the lists into ArrayLists; the spot id goes in through
     * setAdspotId.
     */
    private static JsonObject post(AdType type, String spot, List<String> keywords, List<String> targeting) {
        RequestParams params = new RequestParams(type, new HashSet<>(List.of(new AdSize(320, 50))),
                new ArrayList<>(keywords), new ArrayList<>(targeting));
        params.setAdspotId(spot);
        return RequestParams.getPostData(params);
    }

    @Test
    public void bannerRequestCarriesConfiguredValues() {
        DebugSettings.setIsTestRequest(true);
        DebugSettings.setIpv4("192.0.2.7");
        TargetingParams.setBundleName("test.app.bundle");
        TargetingParams.setDomain("app.test");
        TargetingParams.setStoreUrl("https://store.test/app");
        TargetingParams.setYearOfBirth(1990);
        TargetingParams.setGender(TargetingParams.Gender.FEMALE);
        TargetingParams.setCCPAString("1YNN");

        // The first list ends up in user.keywords as "sports,news,", with a trailing comma; the
        // second ends up in imp.ext.keywords as "age=30,tier=gold", without one.
        JsonObject post = post(AdType.BANNER, "rpt-spot", List.of("sports", "news"), List.of("age=30", "tier=gold"));

        assertEquals(1, post.get("test").getAsInt());
        JsonObject imp = post.getAsJsonArray("imp").get(0).getAsJsonObject();
        assertEquals("rpt-spot", imp.get("tagid").getAsString());
        assertEquals(1, imp.get("secure").getAsInt());
        // The single 320x50 size gives both h and w and the only format entry.
        assertEquals("{\"h\":50,\"w\":320,\"format\":[{\"w\":320,\"h\":50}]}", imp.get("banner").toString());
        assertEquals("{\"adspot_id\":\"rpt-spot\",\"keywords\":\"age=30,tier=gold\"}", imp.get("ext").toString());
        assertFalse(imp.has("instl") || imp.has("video"));
        JsonObject device = post.getAsJsonObject("device");
        assertEquals("192.0.2.7", device.get("ip").getAsString());
        assertEquals("android", device.get("os").getAsString());
        // Width is in dp, taken from the Robolectric configuration, not in pixels.
        assertEquals(context.getResources().getConfiguration().screenWidthDp, device.get("w").getAsInt());
        JsonObject app = post.getAsJsonObject("app");
        assertEquals("test.app.bundle", app.get("bundle").getAsString());
        assertEquals("app.test", app.get("domain").getAsString());
        assertEquals("https://store.test/app", app.get("storeurl").getAsString());
        JsonObject user = post.getAsJsonObject("user");
        assertEquals(1990, user.get("yob").getAsInt());
        assertEquals("F", user.get("gender").getAsString());
        assertEquals("sports,news,", user.get("keywords").getAsString());
        // gdpr is 0 here and the CCPA string goes under us_privacy.
        assertEquals("{\"ext\":{\"gdpr\":0,\"us_privacy\":\"1YNN\"}}", post.get("regs").toString());
        assertEquals("com.valvilio.rmp.mobile",
                post.getAsJsonObject("ext").getAsJsonObject("rssp").get("sdk_version").getAsString());
    }

    /**
     * The Config qualifier makes Robolectric report a 360x640 dp screen, which the interstitial
     * uses for its only format and for device w and h.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void interstitialUsesScreenSizeInDp() {
        // Sizes are null; the interstitial takes its size from the screen instead.
        RequestParams params = new RequestParams(AdType.INTERSTITIAL, null, new ArrayList<>(), new ArrayList<>());
        params.setAdspotId("rpt-inter");

        JsonObject post = RequestParams.getPostData(params);

        JsonObject imp = post.getAsJsonArray("imp").get(0).getAsJsonObject();
        assertEquals(1, imp.get("instl").getAsInt());
        assertEquals("[{\"w\":360,\"h\":640}]", imp.getAsJsonObject("banner").get("format").toString());
        assertEquals(360, post.getAsJsonObject("device").get("w").getAsInt());
        assertEquals(640, post.getAsJsonObject("device").get("h").getAsInt());
    }

    @Test
    public void emptyAndUnsetValuesAreLeftOut() {
        DebugSettings.setSecureRequests(false);
        // Empty strings count as unset: no bundle appears below, and regs.ext keeps only gdpr.
        TargetingParams.setBundleName("");
        TargetingParams.setCCPAString("");

        // An empty spot and empty lists leave imp.ext as {}; with no keywords, and yob and gender
        // unset, no user object is written.
        JsonObject post = post(AdType.BANNER, "", List.of(), List.of());

        assertEquals(0, post.get("test").getAsInt());
        JsonObject imp = post.getAsJsonArray("imp").get(0).getAsJsonObject();
        assertEquals(0, imp.get("secure").getAsInt());
        assertEquals("{}", imp.get("ext").toString());
        JsonObject device = post.getAsJsonObject("device");
        assertFalse(device.has("ip") || device.has("ipv6") || device.has("geo"));
        JsonObject app = post.getAsJsonObject("app");
        assertFalse(app.has("bundle") || app.has("domain") || app.has("storeurl"));
        assertFalse(post.has("user"));
        assertEquals("{\"ext\":{\"gdpr\":0}}", post.get("regs").toString());
    }
}
