/*
 * Tests the OpenRTB imp a 300x250 BannerAd sends with video enabled or disabled. loadImp loads the
 * ad against the local auction server and returns the first imp of the last request. With video
 * on, the test checks a video object matching the banner size and the BannerAdUnit duration,
 * protocol and MIME constants; with video off, no video object appears.
 */
package com.valvilio.rmp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * Covers the video object that a video-enabled banner ad sends beside its banner.
 */
public class VideoRequestTest extends AuctionTestBase {

    /**
     * Also requires a loaded unit with a host URL, so both tests only check imps of loads that
     * succeeded.
     */
    private JsonObject loadImp(String adUnitId, boolean video) {
        BannerAd ad = new BannerAd(context, adUnitId, 300, 250);
        ad.enableVideo(video);
        Recorder<BannerAdUnit> recorder = new Recorder<>();
        ad.setAdListener(recorder);
        ad.loadAd();
        await(() -> recorder.loaded != null || recorder.failed != null);
        assertNull(recorder.failed);
        assertNotNull(recorder.loaded.getHostUrl());
        return lastRequest().getAsJsonArray("imp").get(0).getAsJsonObject();
    }

    @Test
    public void videoEnabledBannerSendsVideoBesideBanner() {
        JsonObject imp = loadImp("vid-banner", true);

        // The banner keeps a single format equal to the ad size, whether or not video is added.
        assertEquals("[{\"w\":300,\"h\":250}]", imp.getAsJsonObject("banner").get("format").toString());
        JsonObject video = imp.getAsJsonObject("video");
        assertEquals(300, video.get("w").getAsInt());
        assertEquals(250, video.get("h").getAsInt());
        // The video size matches the banner, and placement is sent as 2.
        assertEquals(2, video.get("placement").getAsInt());
        assertEquals(BannerAdUnit.MIN_VIDEO_DURATION, video.get("minduration").getAsInt());
        assertEquals(BannerAdUnit.MAX_VIDEO_DURATION, video.get("maxduration").getAsInt());
        // Protocols and mimes must serialise exactly as the BannerAdUnit constants do under a
        // plain Gson.
        assertEquals(new Gson().toJsonTree(BannerAdUnit.PROTOCOLS), video.get("protocols"));
        assertEquals(new Gson().toJsonTree(BannerAdUnit.MIMES_TYPES), video.get("mimes"));
    }

    @Test
    public void bannerWithoutVideoSendsNoVideo() {
        JsonObject imp = loadImp("vid-plain", false);

        assertNotNull(imp.get("banner"));
        // With video off the imp has no video key at all, not an empty or null one.
        assertFalse(imp.has("video"));
    }
}
