/*
 * Tests show a loaded banner in one of two ways: through BannerView.prepare, observed through the
 * BannerViewListener fields, or through a BannerAdViewBinder and renderAdView, observed through
 * the Recorder. Robolectric shadows report WebView loads, package manager entries and started
 * activities. The main looper is idled after each view change, so visibility and layout callbacks
 * run before the impression count is read.
 */
package com.valvilio.rmp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvilio.rmp.mobile.listeners.BannerViewListener;
import com.valvilio.rmp.mobile.test.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Banner display: BannerView and the banner view binder load the markup, an impression is counted
 * once when the view is shown, and a tapped link opens only in an exported activity.
 */
public class BannerViewTest extends AuctionTestBase {
    /**
     * Set by the listener; it stays null if prepare never reports a load, and the empty-markup
     * test relies on that.
     */
    private BannerView loadedView;
    private String failure;

    private final BannerViewListener listener = new BannerViewListener() {
        @Override
        public void onBannerAdLoaded(BannerView bannerView) {
            loadedView = bannerView;
        }

        @Override
        public void onBannerAdFailed(String message) {
            failure = message;
        }
    };

    private BannerAd load(Recorder<BannerAdUnit> recorder) {
        BannerAd ad = new BannerAd(context, "bannerview-load", 320, 50);
        ad.setAdListener(recorder);
        ad.loadAd();
        await(() -> recorder.loaded != null);
        return ad;
    }

    private BannerView prepare(BannerAdUnit unit) {
        BannerView view = new BannerView(context);
        view.setBannerViewListener(listener);
        view.prepare(unit);
        return view;
    }

    @Test
    public void prepareLoadsMarkup() {
        Recorder<BannerAdUnit> recorder = new Recorder<>();
        load(recorder);
        BannerView view = prepare(recorder.loaded);
        // The markup is loaded as data with a base URL, not fetched by URL, so the shadow's last
        // loadDataWithBaseURL holds the unit's host markup.
        assertEquals(recorder.loaded.getHostUrl(), shadowOf(view).getLastLoadDataWithBaseURL().data);
        assertEquals(view, loadedView);
        assertNull(failure);
    }

    @Test
    public void withoutMarkupPrepareOnlyFailsAndBinderHasNoWebViewToDestroy() {
        // A unit built directly and never loaded has no markup.
        BannerView view = prepare(new BannerAdUnit("bannerview-empty", 320, 50));
        assertNotNull(failure);
        assertNull(shadowOf(view).getLastLoadDataWithBaseURL());
        assertNull("failed banner also reported loaded", loadedView);

        BannerAd ad = new BannerAd(context, "bannerview-empty", 320, 50);
        BannerAdViewBinder binder = BannerAdViewBinder.Builder(R.layout.banner_ad)
                .bindBannerWebView(R.id.banner_web_view);
        ad.registerViewBinder(binder);
        // Rendering still returns a view for a unit without markup, but the binder then holds no
        // web view, and destroy has to cope with that null.
        assertNotNull(ad.renderAdView(new BannerAdUnit("bannerview-empty", 320, 50)));
        assertNull(binder.getBannerWebView());
        binder.destroy();
    }

    @Test
    public void renderedBannerCountsOneImpressionWhenShown() {
        Recorder<BannerAdUnit> recorder = new Recorder<>();
        BannerAd ad = load(recorder);
        ad.registerViewBinder(BannerAdViewBinder.Builder(R.layout.banner_ad)
                .bindBannerWebView(R.id.banner_web_view));
        View adView = ad.renderAdView(recorder.loaded);
        WebView webView = adView.findViewById(R.id.banner_web_view);
        assertEquals(recorder.loaded.getHostUrl(), shadowOf(webView).getLastLoadDataWithBaseURL().data);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view is attached while hidden, so the impression has to wait for it to become
        // visible, not just for it to be attached.
        adView.setVisibility(View.GONE);
        activity.setContentView(adView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, recorder.impressions);
        adView.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.impressions);
        // A further layout pass while visible must not count a second impression.
        adView.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, recorder.impressions);

        // A destroyed ad's recorder no longer follows layout passes.
        ad.destroy();
        // No assertion follows; this layout pass only has to run through.
        adView.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedLinkOpensOnlyInExportedActivity() {
        Recorder<BannerAdUnit> recorder = new Recorder<>();
        load(recorder);
        BannerView view = prepare(recorder.loaded);
        WebViewClient client = shadowOf(view).getWebViewClient();
        Application app = (Application) context;
        String url = server.url().replace("/openrtb2/auction", "/landing");

        // With no activity for http VIEW intents, the client returns false and leaves the link to
        // the web view.
        assertFalse(client.shouldOverrideUrlLoading(view, url));
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        ComponentName browser = new ComponentName(context.getPackageName(), "test.Browser");
        ActivityInfo info = pm.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        pm.addIntentFilterForActivity(browser, filter);
        // A matching but unexported activity must be passed over: no intent is started and the web
        // view keeps the link.
        info.exported = false;
        pm.addOrUpdateActivity(info);
        assertFalse(client.shouldOverrideUrlLoading(view, url));
        assertNull(shadowOf(app).getNextStartedActivity());

        info.exported = true;
        pm.addOrUpdateActivity(info);
        // Once the activity is exported, the client takes the link and starts a VIEW intent for
        // exactly that URL.
        assertTrue(client.shouldOverrideUrlLoading(view, url));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(url, started.getDataString());
    }
}
