package com.valvilio.rmp.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;

import java.time.Duration;

/**
 * Auto-refresh: a period of 30 s or more repeats the request; a shorter period is ignored,
 * pauseAdLoading and destroy stop the repeat, a second load stops the refresh it replaces, and a
 * new period moves the next request.
 */
public class AutoRefreshTest extends AuctionTestBase {
    /**
     * Tests that start several ads reset this to 0, so the next await counts only the new ad's
     * loads.
     */
    private int loads;

    private BannerAd start(String id, int periodMillis) {
        BannerAd ad = new BannerAd(context, id, 320, 50);
        ad.setAdListener(new Recorder<BannerAdUnit>() {
            @Override
            public void onAdLoaded(BannerAdUnit adUnit) {
                loads++;
            }
        });
        ad.setAutoRefreshPeriodMillis(periodMillis);
        ad.loadAd();
        await(() -> loads == 1);
        return ad;
    }

    private long requests(String id) {
        // The match includes the closing quote, so "refresh-pause-probe" does not contain
        // "adspot_id":"refresh-pause" and the probe is never counted.
        return server.requests().stream().filter(r -> r.contains("\"adspot_id\":\"" + id + "\"")).count();
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Advances the clock, then lets a one-off probe load finish so a stray request would be seen. */
    private long requestsAfterQuiet(String id, int seconds) {
        advance(seconds);
        Recorder<BannerAdUnit> probe = new Recorder<>();
        // The probe has its own adspot id and sets no refresh period, so its one request stays
        // outside requests(id).
        BannerAd ad = new BannerAd(context, id + "-probe", 320, 50);
        ad.setAdListener(probe);
        ad.loadAd();
        await(() -> probe.loaded != null);
        return requests(id);
    }

    @Test
    public void refreshRepeatsUntilPaused() {
        BannerAd ad = start("refresh-pause", 30000);
        advance(30);
        await(() -> loads == 2);
        assertEquals(2, requests("refresh-pause"));
        ad.pauseAdLoading();
        assertEquals(2, requestsAfterQuiet("refresh-pause", 30));
    }

    @Test
    public void shortPeriodIsIgnoredAndDestroyStops() {
        // 29999 ms is one below 30 s, and no second request follows after 30 s.
        start("refresh-short", 29999);
        assertEquals(1, requestsAfterQuiet("refresh-short", 30));

        loads = 0;
        BannerAd kept = start("refresh-keep", 30000);
        // A period below 30 s set on a running ad does not cancel its refresh: a second load still
        // arrives after 30 s.
        kept.setAutoRefreshPeriodMillis(15000);
        advance(30);
        await(() -> loads == 2);
        kept.destroy();

        loads = 0;
        start("refresh-destroy", 30000).destroy();
        assertEquals(1, requestsAfterQuiet("refresh-destroy", 30));
    }

    @Test
    public void secondLoadStopsTheRefreshItReplaces() {
        InterstitialAd ad = new InterstitialAd(context, "refresh-again");
        ad.setAdListener(new Recorder<InterstitialAdUnit>() {
            @Override
            public void onAdLoaded(InterstitialAdUnit adUnit) {
                loads++;
            }
        });
        ad.setAutoRefreshPeriodMillis(30000);
        ad.loadAd();
        await(() -> loads == 1);
        // The second loadAd replaces the first, and one pause afterwards must stop everything; a
        // refresh left over from the first load would show up as a third request.
        ad.loadAd();
        await(() -> loads == 2);
        ad.pauseAdLoading();
        assertEquals(2, requestsAfterQuiet("refresh-again", 30));
    }

    @Test
    public void newPeriodMovesNextRequest() {
        BannerAd ad = start("refresh-move", 30000);
        // Nothing is sent at 30 s under the new period, and the next request comes only when 60 s
        // have passed since the change.
        ad.setAutoRefreshPeriodMillis(60000);
        assertEquals(1, requestsAfterQuiet("refresh-move", 30));
        advance(30);
        await(() -> requests("refresh-move") == 2);
    }
}
