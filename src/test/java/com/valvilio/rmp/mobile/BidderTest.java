/*
 * A RecordingAdapter plays the mediation app and records the method, keywords, targeting, custom
 * native id and sizes of each load the Bidder asks for, while events records what the Bidder
 * reports to its own listener. Every test waits on the adapter's load count before going on, then
 * checks the bid request through lastRequest and imp. Price and fill come from the shared settings
 * or from a fixed answerWith server.
 */
package com.valvilio.rmp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.valvilio.rmp.mobile.integrations.Adapter;
import com.valvilio.rmp.mobile.listeners.AdListener;
import com.valvilio.rmp.mobile.openrtb.nativead.Native;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Covers Bidder as a mediation app uses it: options reaching the bid request, the adapter load
 * chosen by the requested types with the price as "ecpm" targeting, cached reuse and refresh,
 * options and a refresh period given after a load,
 * failures, and events forwarded to the adapter's and the Bidder's listeners.
 */
public class BidderTest extends AuctionTestBase {

    /** An adapter as a mediation app writes one: it records each load it is asked for. */
    static class RecordingAdapter implements Adapter {
        /**
         * Returned by getAdListener, so this receives what the Bidder reports to the adapter side,
         * separately from the events Recorder set on the Bidder.
         */
        final Recorder<AdUnit> listener = new Recorder<>();
        String method;
        Set<?> keywords;
        Map<?, ?> targeting;
        String customNativeId;
        List<AdSize> sizes;
        /**
         * Tests await this reaching 1, 2 or 3 to know that each Bidder load has finished.
         */
        int loads;

        @Override
        public boolean usesTargeting() {
            return true;
        }

        @Override
        public String getAdUnitId() {
            return "app-unit";
        }

        @Override
        public AdListener getAdListener() {
            return listener;
        }

        @Override
        public void loadBannerAd(Set configId, HashMap targeting, AdSize... adSizes) {
            record("banner", configId, targeting, null, adSizes);
        }

        @Override
        public void loadNativeAd(Set configId, HashMap targeting, String customNativeId) {
            record("native", configId, targeting, customNativeId, null);
        }

        @Override
        public void loadBannerNativeAd(Set configId, HashMap targeting, String customNativeId,
                AdSize... adSizes) {
            record("bannerNative", configId, targeting, customNativeId, adSizes);
        }

        @Override
        public void destroy() {
        }

        private void record(String m, Set<?> kw, Map<?, ?> t, String nativeId, AdSize[] s) {
            method = m;
            // The set and map are copied, so a later change to the objects the Bidder passed
            // cannot alter what was recorded.
            keywords = new HashSet<>(kw);
            targeting = new HashMap<>(t);
            customNativeId = nativeId;
            // Native-only loads pass no sizes, which are recorded as null.
            sizes = s == null ? null : Arrays.asList(s);
            loads++;
        }
    }

    /**
     * One adapter per test instance is shared by every Bidder the test creates, so loads keeps
     * counting across them.
     */
    private final RecordingAdapter adapter = new RecordingAdapter();
    private final Recorder<AdUnit> events = new Recorder<>();

    private Bidder bidder(String id) {
        Bidder bidder = new Bidder(context, id);
        bidder.setAdapter(adapter);
        bidder.setAdListener(events);
        return bidder;
    }

    private static Bidder.BidderAdOptions banner() {
        // The custom targeting value "red, blue" is expected to reach the request as two separate
        // keywords.
        return new Bidder.Builder().withAdSize(320, 50).withAdapterKeyword("kw")
                .withRequestCustomTargeting("colors", "red, blue").build();
    }

    private JsonObject imp() {
        return lastRequest().getAsJsonArray("imp").get(0).getAsJsonObject();
    }

    @Test
    public void bannerBidReachesAdapterWithEcpmTargeting() {
        Locale locale = Locale.getDefault();
        // The German locale uses a comma as the decimal separator, so the "1.50" check shows the
        // price is not formatted with the default locale. The finally block restores the locale
        // even if the wait times out.
        Locale.setDefault(Locale.GERMANY);
        try {
            bidder("bidder-banner").loadAd(banner());
            await(() -> adapter.loads == 1);
        } finally {
            Locale.setDefault(locale);
        }
        // "colors" = "red, blue" arrives in imp.ext.keywords as one entry per value, with the
        // space trimmed.
        assertEquals("colors=red,colors=blue", imp().getAsJsonObject("ext").get("keywords").getAsString());
        assertEquals("banner", adapter.method);
        assertEquals(Set.of("kw"), adapter.keywords);
        assertEquals("1.50", adapter.targeting.get("ecpm"));
        assertEquals(List.of(new AdSize(320, 50)), adapter.sizes);
        assertTrue(events.loaded instanceof BannerAdUnit);
    }

    @Test
    public void requestedTypesPickAdapterLoad() {
        Native.Builder nb = new Native.Builder().withTitle(25);
        // A native-only request picks loadNativeAd with no sizes; the next one, which adds a size,
        // picks loadBannerNativeAd.
        bidder("bidder-native").loadAd(new Bidder.Builder().withNative(nb).supportCustomNative("id").build());
        await(() -> adapter.loads == 1);
        assertEquals("native", adapter.method);
        assertEquals("id", adapter.customNativeId);
        assertNull(adapter.sizes);

        bidder("bidder-both").loadAd(new Bidder.Builder().withNative(nb).withAdSize(300, 250)
                .supportCustomNative("id").build());
        await(() -> adapter.loads == 2);
        assertEquals("bannerNative", adapter.method);
        assertEquals("id", adapter.customNativeId);
        assertEquals(List.of(new AdSize(300, 250)), adapter.sizes);
    }

    @Test
    public void cachedBidIsReusedUntilRefresh() {
        Bidder bidder = bidder("bidder-cache");
        Bidder.BidderAdOptions options = banner();
        bidder.loadAd(options);
        await(() -> adapter.loads == 1);
        int requests = server.requests().size();

        // Raising the price changes nothing while the cached bid is reused: no new request is sent
        // and ecpm stays at 1.50.
        settings.price = 2.25;
        bidder.loadAd(options);
        await(() -> adapter.loads == 2);
        assertEquals(requests, server.requests().size());
        assertEquals("1.50", adapter.targeting.get("ecpm"));

        bidder.stopAdLoading();
        // After stopAdLoading, the true argument makes this load send one new request, which
        // carries the 2.25 price.
        bidder.loadAd(options, true);
        await(() -> adapter.loads == 3);
        assertEquals(requests + 1, server.requests().size());
        assertEquals("2.25", adapter.targeting.get("ecpm"));
        // imp.ext carries the adspot id as a JSON string, hence the quoted comparison.
        assertEquals("\"bidder-cache\"", String.valueOf(imp().getAsJsonObject("ext").get("adspot_id")));
    }

    @Test
    public void optionsAndRefreshSetAfterALoadReachTheRequests() {
        Bidder bidder = bidder("bidder-options");
        bidder.loadAd(new Bidder.Builder().withAdSize(320, 50).withRequestCustomTargeting("tier", "silver")
                .withAppUserId("u-A").build());
        await(() -> adapter.loads == 1);
        // A refresh period given after the first load still takes effect: after 30 s of
        // main-looper time the Bidder loads again and sends a second request.
        bidder.setAdRefreshMillis(30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> adapter.loads == 2);
        assertEquals(2, server.requests().size());

        bidder.stopAdLoading();
        // These options replace the first load's, and the custom targeting, user id and user
        // keyword in the request all come from this call.
        bidder.loadAd(new Bidder.Builder().withAdSize(320, 50).withRequestCustomTargeting("tier", "platinum")
                .withAppUserId("u-B").withRequestUserKeyword("ukw-B").build(), true);
        await(() -> adapter.loads == 3);
        assertTrue(imp().getAsJsonObject("ext").get("keywords").getAsString().contains("tier=platinum"));
        JsonObject user = lastRequest().getAsJsonObject("user");
        assertEquals("u-B", user.get("id").getAsString());
        assertTrue(user.get("keywords").getAsString().contains("ukw-B"));
    }

    @Test
    public void failedAuctionOrBidWithoutPricePassesZeroEcpm() throws IOException {
        settings.noFill.add("bidder-nofill");
        // Cleared first, so the NO_BIDS read afterwards has to come from this load.
        RsspResultKeeper.getInstance().setErrorCode(null);
        bidder("bidder-nofill").loadAd(banner());
        await(() -> adapter.loads == 1);
        // No fill still calls the adapter, with ecpm "0.00", rather than skipping the load.
        assertEquals("0.00", adapter.targeting.get("ecpm"));
        assertEquals(ResultCode.NO_BIDS, RsspResultKeeper.getInstance().getErrorCode());

        answerWith("{\"seatbid\":[{\"bid\":[{\"adm\":\"<html><body>banner</body></html>\"}]}]}");
        bidder("bidder-noprice").loadAd(banner());
        await(() -> adapter.loads == 2);
        // A bid without a price also passes "0.00".
        assertEquals("0.00", adapter.targeting.get("ecpm"));
    }

    @Test
    public void unresolvableMarkupFailsBothListeners() throws IOException {
        // Banner markup answers a request that asked for native only.
        answerWith(bidWith("<html><body>banner</body></html>"));
        bidder("bidder-mismatch").loadAd(new Bidder.Builder()
                .withNative(new Native.Builder().withTitle(25)).build());
        await(() -> events.failed != null);
        // The adapter's listener gets failure code 0, while the Bidder's own listener gets a
        // failure and no load.
        assertEquals(Integer.valueOf(0), adapter.listener.failed);
        assertNull(events.loaded);
    }

    @Test
    public void loadedBannerShownByAdapterForwardsImpression() {
        bidder("bidder-render").loadAd(banner());
        await(() -> adapter.loads == 1);
        // Taking the unit from the cache removes it, so the second get returns null.
        BannerAdUnit unit = (BannerAdUnit) AdCacheManager.getInstance().getAdUnit(BannerAdUnit.class);
        assertSame(events.loaded, unit);
        assertNull(AdCacheManager.getInstance().getAdUnit(BannerAdUnit.class));

        // The adapter shows the unit in a BannerView of its layout and attaches that to the model.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerView view = new BannerView(activity);
        view.prepare(unit);
        FrameLayout container = new FrameLayout(activity);
        container.addView(view);
        // Impressions are tracked on the container attached to the cache's ad model, and the wait
        // ends once both listeners have counted one impression after the activity shows it.
        AdCacheManager.getInstance().getAdModel().attachViewForInteraction(container);
        activity.setContentView(container);
        await(() -> events.impressions == 1 && adapter.listener.impressions == 1);
    }
}
