package com.valvilio.rmp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valvilio.rmp.mobile.auctiontype.BannerAuctionType;
import com.valvilio.rmp.mobile.auctiontype.NativeAuctionType;
import com.valvilio.rmp.mobile.test.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Covers HybridAd: one auction for banner and native types resolving to the matching unit and
 * binder, a paused ad reloading for every type, and the failures for markup of an unregistered
 * type or no auction type at all.
 */
public class HybridAdTest extends AuctionTestBase {

    private HybridAd hybrid(String id, Recorder<AdUnit> recorder, boolean banner, boolean nativeType) {
        HybridAd ad = new HybridAd(context, id);
        if (banner) {
            ad.addSupportedAuctionType(new BannerAuctionType(320, 50));
        }
        if (nativeType) {
            ad.addSupportedAuctionType(new NativeAuctionType(NativeAdTest.request()));
        }
        ad.registerViewBinder(BannerAdViewBinder.Builder(R.layout.banner_ad).bindBannerWebView(R.id.banner_web_view));
        ad.registerViewBinder(NativeAdViewBinder.Builder(R.layout.native_ad));
        ad.setAdListener(recorder);
        return ad;
    }

    private View loadAndRender(String kind, Class<? extends AdUnit> unitClass) {
        settings.hybrid = kind;
        Recorder<AdUnit> recorder = new Recorder<>();
        HybridAd ad = hybrid("hybrid-test-" + kind, recorder, true, true);
        ad.loadAd();
        await(() -> recorder.loaded != null || recorder.failed != null);
        assertNull(recorder.failed);
        assertEquals(unitClass, recorder.loaded.getClass());
        JsonObject imp = lastRequest().getAsJsonArray("imp").get(0).getAsJsonObject();
        assertTrue(imp.has("banner") && imp.has("native"));

        View view = ad.renderAdView(recorder.loaded);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        view.performClick();
        assertSame(recorder.loaded, recorder.clicked);
        return view;
    }

    @Test
    public void resolvesToTheUnitAndBinderOfTheWinningKind() {
        View nativeView = loadAndRender("native", NativeAdUnit.class);
        assertEquals(NativeAdTest.TITLE, ((TextView) nativeView.findViewById(R.id.native_title)).getText().toString());

        View bannerView = loadAndRender("banner", BannerAdUnit.class);
        WebView web = bannerView.findViewById(R.id.banner_web_view);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Ad 320x50"));
    }

    @Test
    public void pauseStopsRefreshAndReloadAsksForEveryType() {
        settings.hybrid = "banner";
        Recorder<AdUnit> recorder = new Recorder<>();
        HybridAd ad = hybrid("hybrid-test-reload", recorder, true, true);
        ad.setAutoRefreshPeriodMillis(30000);
        ad.loadAd();
        await(() -> recorder.loaded != null);
        ad.pauseAdLoading();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        settings.hybrid = "native";
        recorder.loaded = null;
        ad.loadAd();
        await(() -> recorder.loaded != null);
        assertEquals(NativeAdUnit.class, recorder.loaded.getClass());
        assertEquals(2, server.requests().size());
        JsonObject imp = lastRequest().getAsJsonArray("imp").get(0).getAsJsonObject();
        assertTrue(imp.has("banner") && imp.has("native"));
        assertEquals("hybrid-test-reload", imp.getAsJsonObject("ext").get("adspot_id").getAsString());
    }

    @Test
    public void failsWithoutAMatchingAuctionType() {
        // The answer is markup of a kind whose auction type was removed after the request left.
        String[][] cases = {{"banner", "BANNER"}, {"native", "NATIVE"}};
        for (String[] c : cases) {
            settings.hybrid = c[0];
            RsspResultKeeper.getInstance().setErrorCode(null);
            Recorder<AdUnit> recorder = new Recorder<>();
            HybridAd ad = hybrid("hybrid-test-missing-" + c[0], recorder, true, true);
            ad.loadAd();
            ad.removeSupportedAuctionType(AdType.valueOf(c[1]));
            await(() -> recorder.loaded != null || recorder.failed != null);
            assertNull(c[0], recorder.loaded);
            assertEquals(ResultCode.INVALID_AD_OBJECT, RsspResultKeeper.getInstance().getErrorCode());
        }

        int sent = server.requests().size();
        Recorder<AdUnit> recorder = new Recorder<>();
        hybrid("hybrid-test-none", recorder, false, false).loadAd();
        await(() -> recorder.failed != null);
        assertNull(recorder.loaded);
        assertEquals(ResultCode.INVALID_SUPPORTED_AUCTION_TYPES, RsspResultKeeper.getInstance().getErrorCode());
        assertEquals(sent, server.requests().size());
    }
}
