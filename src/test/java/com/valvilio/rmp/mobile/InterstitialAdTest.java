/*
 * Tests InterstitialAd loading against the local auction server through a Recorder listener. The
 * first test checks the instl flag and a banner format sized to the screen in dp. It also checks
 * that the price set on the server ends up as the unit's eCPM, and that the interstitial binder
 * inflates the layout. The second test checks that a no-fill ad unit id ends in onAdFailed without
 * a loaded unit.
 */
package com.valvilio.rmp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.res.Configuration;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valvilio.rmp.mobile.test.R;

import org.junit.Test;

/**
 * Interstitial loading: the request asks for a screen-sized instl banner, the bid's price reaches
 * the loaded unit, the binder renders the layout, and no fill reaches onAdFailed.
 */
public class InterstitialAdTest extends AuctionTestBase {

    /**
     * Waits on either callback, so a no-fill or error case returns instead of waiting for a load
     * that never comes.
     */
    private Recorder<InterstitialAdUnit> load(InterstitialAd ad) {
        Recorder<InterstitialAdUnit> recorder = new Recorder<>();
        ad.setAdListener(recorder);
        ad.loadAd();
        await(() -> recorder.loaded != null || recorder.failed != null);
        return recorder;
    }

    @Test
    public void loadsScreenSizedInterstitialAndRendersLayout() {
        settings.price = 3.5;
        InterstitialAd ad = new InterstitialAd(context, "instl-load");
        Recorder<InterstitialAdUnit> recorder = load(ad);

        JsonObject imp = lastRequest().getAsJsonArray("imp").get(0).getAsJsonObject();
        // instl is sent as the integer 1.
        assertEquals(1, imp.get("instl").getAsInt());
        JsonArray formats = imp.getAsJsonObject("banner").getAsJsonArray("format");
        Configuration config = context.getResources().getConfiguration();
        assertEquals(1, formats.size());
        // The one format's w and h come from the configuration's screenWidthDp and screenHeightDp,
        // not pixels.
        assertEquals(config.screenWidthDp, formats.get(0).getAsJsonObject().get("w").getAsInt());
        assertEquals(config.screenHeightDp, formats.get(0).getAsJsonObject().get("h").getAsInt());

        assertNotNull(recorder.loaded);
        // settings.price set to 3.5 before loading is the bid price the server answers with.
        assertEquals(3.5, recorder.loaded.getEcpm(), 0);
        ad.registerViewBinder(InterstitialAdViewBinder.Builder(R.layout.interstitial_ad));
        View view = ad.renderAdView(recorder.loaded);
        // The returned view is the layout's root, whose id is interstitial_root.
        assertEquals(R.id.interstitial_root, view.getId());
    }

    @Test
    public void noFillReachesOnAdFailed() {
        // The server answers with no fill for ad unit ids listed in settings.noFill.
        settings.noFill.add("instl-nofill");
        Recorder<InterstitialAdUnit> recorder = load(new InterstitialAd(context, "instl-nofill"));
        assertNull(recorder.loaded);
        assertNotNull(recorder.failed);
    }
}
