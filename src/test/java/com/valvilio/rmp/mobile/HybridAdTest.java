/*
 * Tests HybridAd against the local auction server, where settings.hybrid picks whether the answer
 * is banner or native markup. Each test builds an ad through hybrid(), which registers both view
 * binders and the chosen auction types. It then loads the ad and waits on a Recorder for a loaded
 * or failed callback. Finally it checks the imp that was sent and the unit that came back.
 * Settings, server hit counts and the result keeper are shared, so each test sets settings.hybrid
 * and resets what it reads before it loads.
 */
package com.valvilio.rmp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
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
 * binder, a native click running the unit's click handling, a paused ad reloading for every type,
 * and the failures for markup of an unregistered
 * type or no auction type at all.
 */
public class HybridAdTest extends AuctionTestBase {

    /**
     * Both binders are always registered, so the winning kind alone decides which binder renders.
     * With banner and nativeType both false, no auction type is added at all, which the last case
     * of failsWithoutAMatchingAuctionType relies on.
     */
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

    /**
     * Offers both types and expects the server's answer, chosen by kind, to resolve to unitClass.
     * Each call uses a new ad id, so two calls in one test don't share an ad.
     */
    private View loadAndRender(String kind, Class<? extends AdUnit> unitClass) {
        settings.hybrid = kind;
        Recorder<AdUnit> recorder = new Recorder<>();
        HybridAd ad = hybrid("hybrid-test-" + kind, recorder, true, true);
        ad.loadAd();
        // Waiting on either callback ends the wait on failure too, and the assertNull below then
        // reports it.
        await(() -> recorder.loaded != null || recorder.failed != null);
        assertNull(recorder.failed);
        assertEquals(unitClass, recorder.loaded.getClass());
        JsonObject imp = lastRequest().getAsJsonArray("imp").get(0).getAsJsonObject();
        assertTrue(imp.has("banner") && imp.has("native"));

        View view = ad.renderAdView(recorder.loaded);
        // The rendered view is attached as an Activity's content before the click, so the click
        // runs on a view inside a window.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        view.performClick();
        // The listener must receive the very unit instance that was loaded, not an equal one.
        assertSame(recorder.loaded, recorder.clicked);
        return view;
    }

    @Test
    public void resolvesToTheUnitAndBinderOfTheWinningKind() {
        View nativeView = loadAndRender("native", NativeAdUnit.class);
        assertEquals(NativeAdTest.TITLE, ((TextView) nativeView.findViewById(R.id.native_title)).getText().toString());

        View bannerView = loadAndRender("banner", BannerAdUnit.class);
        WebView web = bannerView.findViewById(R.id.banner_web_view);
        // The banner binder fills the WebView through loadDataWithBaseURL; the shadow keeps the
        // last data so the 320x50 markup can be checked.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Ad 320x50"));
    }

    @Test
    public void nativeClickFiresTrackerAndOpensLinkUnlessSuppressed() {
        settings.hybrid = "native";
        Recorder<AdUnit> recorder = new Recorder<>();
        // Only the native type is offered here, so the answer can only resolve to a NativeAdUnit.
        HybridAd ad = hybrid("hybrid-test-click", recorder, false, true);
        ad.loadAd();
        await(() -> recorder.loaded != null);
        // The landing URL points at the local server; registering a browser activity for its
        // ACTION_VIEW intent lets the click handler resolve and start it under Robolectric.
        String landing = "http://127.0.0.1:" + server.port() + "/landing";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.View";
        browser.activityInfo.exported = true;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(landing)), browser);

        View view = ad.renderAdView(recorder.loaded);
        view.performClick();
        // The first click must hit the click tracker once and start the view intent for the
        // landing URL.
        await(() -> server.hits("/track/click") == 1);
        Intent opened = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(landing, opened.getDataString());

        // Clearing clicked makes the next assertSame prove that a second callback came.
        recorder.clicked = null;
        // With suppression on, the listener still hears the click, but no activity starts and the
        // tracker count stays at 1.
        recorder.loaded.setSuppressAutomaticClickHandler(true);
        view.performClick();
        assertSame(recorder.loaded, recorder.clicked);
        assertNull(shadowOf((Application) context).getNextStartedActivity());
        assertEquals(1, server.hits("/track/click"));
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
        // Idling the main looper for a full 30-second refresh period after pausing must start no
        // request; the count of 2 below depends on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

        settings.hybrid = "native";
        // Clearing loaded makes the await below wait for the reload rather than pass at once.
        recorder.loaded = null;
        ad.loadAd();
        await(() -> recorder.loaded != null);
        assertEquals(NativeAdUnit.class, recorder.loaded.getClass());
        // One request for the first load and one for the reload, so nothing was sent while paused.
        assertEquals(2, server.requests().size());
        JsonObject imp = lastRequest().getAsJsonArray("imp").get(0).getAsJsonObject();
        assertTrue(imp.has("banner") && imp.has("native"));
        // The imp ext carries the id given to the HybridAd constructor as adspot_id.
        assertEquals("hybrid-test-reload", imp.getAsJsonObject("ext").get("adspot_id").getAsString());
    }

    @Test
    public void failsWithoutAMatchingAuctionType() {
        // The answer is markup of a kind whose auction type was removed after the request left.
        String[][] cases = {{"banner", "BANNER"}, {"native", "NATIVE"}};
        for (String[] c : cases) {
            settings.hybrid = c[0];
            // Resetting the error code keeps a code from the previous case from satisfying the
            // assert below.
            RsspResultKeeper.getInstance().setErrorCode(null);
            Recorder<AdUnit> recorder = new Recorder<>();
            HybridAd ad = hybrid("hybrid-test-missing-" + c[0], recorder, true, true);
            ad.loadAd();
            // AdType.valueOf takes the upper-case name, for example NATIVE for the native case.
            ad.removeSupportedAuctionType(AdType.valueOf(c[1]));
            await(() -> recorder.loaded != null || recorder.failed != null);
            // The case name is the assert message, so a failure shows which kind broke.
            assertNull(c[0], recorder.loaded);
            assertEquals(ResultCode.INVALID_AD_OBJECT, RsspResultKeeper.getInstance().getErrorCode());
        }

        // The request count is taken here so that the last assert can show no request was sent.
        int sent = server.requests().size();
        Recorder<AdUnit> recorder = new Recorder<>();
        // With no auction type at all, the load fails with INVALID_SUPPORTED_AUCTION_TYPES before
        // any request reaches the server.
        hybrid("hybrid-test-none", recorder, false, false).loadAd();
        await(() -> recorder.failed != null);
        assertNull(recorder.loaded);
        assertEquals(ResultCode.INVALID_SUPPORTED_AUCTION_TYPES, RsspResultKeeper.getInstance().getErrorCode());
        assertEquals(sent, server.requests().size());
    }
}
