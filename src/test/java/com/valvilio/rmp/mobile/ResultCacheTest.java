/*
 * Tests the result cache held by the RsspResultKeeper singleton and stored through JsonSaver.
 * Loading a banner or native ad caches its unit. A new JsonSaver reads the entry back with its
 * markup host, bid price, provider, advertiser and native assets. Lookups are keyed by ad unit id,
 * and a hybrid id is read back through its banner entry. Entries go away on impression, on
 * removeCache and on clear. Deserialising an Entity picks the unit class from the adType name and
 * rejects unknown names.
 */
package com.valvilio.rmp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonParseException;
import com.valvilio.rmp.mobile.auctiontype.BannerAuctionType;
import com.valvilio.rmp.mobile.openrtb.nativead.Asset;
import com.valvilio.rmp.mobile.openrtb.nativead.Data;
import com.valvilio.rmp.mobile.openrtb.nativead.Img;
import com.valvilio.rmp.mobile.openrtb.nativead.Native;
import com.valvilio.rmp.mobile.openrtb.nativead.Title;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Covers the result cache: loaded units saved through RsspResultKeeper and read back by a fresh
 * JsonSaver with their markup, bid details and native assets, lookups per ad unit id and type,
 * removal on impression and by clear, and how cached entities are rebuilt by type name.
 */
public class ResultCacheTest extends AuctionTestBase {
    /**
     * The keeper is a singleton, so entries written by one test stay visible until removed or
     * cleared.
     */
    private final RsspResultKeeper keeper = RsspResultKeeper.getInstance();

    /**
     * Renders each asset as its id, kind and text or URL, so two native responses can be compared
     * as string lists.
     */
    private static List<String> describe(Native response) {
        List<String> out = new ArrayList<>();
        for (Asset a : response.getAssets()) {
            out.add(a.getId() + (a instanceof Title ? " title " + ((Title) a).getText()
                    : a instanceof Img ? " img " + ((Img) a).getUrl()
                    : a instanceof Data ? " data " + ((Data) a).getValue() : " " + a));
        }
        return out;
    }

    @Test
    public void loadedUnitsReadBackFromFreshSaver() {
        BannerAd banner = new BannerAd(context, "cache-banner", 320, 50);
        Recorder<BannerAdUnit> bannerEvents = new Recorder<>();
        banner.setAdListener(bannerEvents);
        banner.loadAd();
        await(() -> bannerEvents.loaded != null);
        // The entry is read through a JsonSaver made after the load, so matching values show the
        // unit was stored with its bid details.
        BannerAdUnit b = (BannerAdUnit) new JsonSaver(context).getEntityOfType(AdType.BANNER, "cache-banner").adUnit;
        assertEquals(bannerEvents.loaded.getHostUrl(), b.getHostUrl());
        // 1.5 is the price the server answers with when settings.price is not set.
        assertEquals(1.5, b.getEcpm(), 0);
        assertEquals("standin", b.getProvider());
        assertEquals("advertiser.test", b.getAdvertiser());

        NativeAd nativeAd = new NativeAd(context, "cache-native");
        Recorder<NativeAdUnit> nativeEvents = new Recorder<>();
        nativeAd.setAdListener(nativeEvents);
        nativeAd.loadAd(new Native.Builder().withTitle(25).withSummary(90).withIconImg(50, 50).build());
        await(() -> nativeEvents.loaded != null);
        // The native unit is stored explicitly under its id before the read-back.
        keeper.setCache(nativeEvents.loaded, "cache-native");
        NativeAdUnit n = (NativeAdUnit) new JsonSaver(context).getEntityOfType(AdType.NATIVE, "cache-native").adUnit;
        List<String> assets = describe(nativeEvents.loaded.getNativeResponse());
        assertEquals(3, assets.size());
        // Three assets (title, summary, icon) must come back with the same ids, kinds and values
        // in the same order.
        assertEquals(assets, describe(n.getNativeResponse()));
    }

    @Test
    public void cacheIsKeptPerAdUnitIdUntilRemoved() {
        HybridAd hybrid = new HybridAd(context, "cache-hybrid");
        Recorder<AdUnit> events = new Recorder<>();
        hybrid.setAdListener(events);
        hybrid.addSupportedAuctionType(new BannerAuctionType(320, 50));
        hybrid.loadAd();
        await(() -> events.loaded != null);
        // A second entry under another id checks that removal and lookup stay per id.
        keeper.setCache(new BannerAdUnit("cache-other", 300, 250), "cache-other");

        // A HYBRID lookup returns the BannerAdUnit the hybrid load cached, while a NATIVE lookup
        // for the same id and any lookup for an unknown id return null.
        AdUnit cached = keeper.getCache(AdType.HYBRID, "cache-hybrid");
        assertEquals(BannerAdUnit.class, cached.getClass());
        assertEquals(((BannerAdUnit) events.loaded).getHostUrl(), ((BannerAdUnit) cached).getHostUrl());
        assertNull(keeper.getCache(AdType.NATIVE, "cache-hybrid"));
        assertNull(keeper.getCache(AdType.HYBRID, "cache-unknown"));
        // Removing by BANNER also clears the hybrid lookup, yet leaves cache-other in place, so
        // removal is per id.
        keeper.removeCache(AdType.BANNER, "cache-hybrid");
        assertNull(keeper.getCache(AdType.HYBRID, "cache-hybrid"));
        assertNotNull(keeper.getCache(AdType.BANNER, "cache-other"));
        // clear drops every entry, including cache-other.
        new JsonSaver(context).clear();
        assertNull(keeper.getCache(AdType.BANNER, "cache-other"));
    }

    @Test
    public void bannerImpressionRemovesItsCache() {
        BannerAd banner = new BannerAd(context, "cache-seen", 320, 50);
        Recorder<BannerAdUnit> events = new Recorder<>();
        banner.setAdListener(events);
        banner.loadAd();
        await(() -> events.loaded != null);
        assertNotNull(keeper.getCache(AdType.BANNER, "cache-seen"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        // Attaching the view for interaction leads to the impression, and the impression removes
        // the cached banner.
        banner.attachViewForInteraction(view);
        await(() -> events.impressions == 1);
        assertNull(keeper.getCache(AdType.BANNER, "cache-seen"));
    }

    @Test
    public void entityIsRebuiltByTypeName() {
        Map<AdType, Class<?>> classes = Map.of(AdType.BANNER, BannerAdUnit.class,
                AdType.INTERSTITIAL, InterstitialAdUnit.class, AdType.NATIVE, NativeAdUnit.class,
                AdType.HYBRID, HybridAdUnit.class, AdType.VIDEO, VideoAdUnit.class);
        for (Map.Entry<AdType, Class<?>> e : classes.entrySet()) {
            // adUnit is an empty object, so the unit's class can only come from the adType name.
            RsspResultKeeper.Entity<?> entity = JsonSaver.gson.fromJson("{\"adType\":\"" + e.getKey()
                    + "\",\"adUnit\":{},\"creationTime\":7}", RsspResultKeeper.Entity.class);
            assertSame(e.getKey(), entity.adType);
            assertSame(e.getValue(), entity.adUnit.getClass());
            assertEquals(7, entity.creationTime);
        }
        // An adType name outside the enum makes deserialisation throw JsonParseException.
        assertThrows(JsonParseException.class, () -> JsonSaver.gson.fromJson(
                "{\"adType\":\"AUDIO\",\"adUnit\":{},\"creationTime\":7}", RsspResultKeeper.Entity.class));
    }
}
