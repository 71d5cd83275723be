package com.valvilio.rmp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;

/**
 * Banner loading: a bid becomes a BannerAdUnit with markup, price, bidder and advertiser, and a bid
 * without a price loads with no eCPM; no fill, an empty host and a negative size reach onAdFailed
 * with the matching result code.
 */
public class BannerAdTest extends AuctionTestBase {

    private Recorder<BannerAdUnit> load(String id, int width, int height) {
        Recorder<BannerAdUnit> recorder = new Recorder<>();
        BannerAd ad = new BannerAd(context, id, width, height);
        ad.setAdListener(recorder);
        ad.loadAd();
        await(() -> recorder.loaded != null || recorder.failed != null);
        return recorder;
    }

    @Test
    public void loadAdGivesUnitWithMarkupAndBidDetails() {
        settings.price = 2.25;
        settings.bidder = "bidder-b";
        settings.advertiser = "shop.test";
        BannerAdUnit unit = load("bannerad-load", 320, 50).loaded;
        assertNotNull(unit);
        assertTrue(unit.getHostUrl(), unit.getHostUrl().startsWith("<html>"));
        // The host markup is a page styled to the requested size, here 320x50 px.
        assertTrue(unit.getHostUrl(), unit.getHostUrl().contains("width:320px;height:50px"));
        assertEquals(2.25, unit.getEcpm(), 0);
        assertEquals("bidder-b", unit.getProvider());
        assertEquals("shop.test", unit.getAdvertiser());
    }

    @Test
    public void bidWithoutPriceLoadsWithoutEcpm() throws IOException {
        // The answer has a bid and markup but no "price" field, and getEcpm must then be null
        // rather than 0.
        answerWith("{\"seatbid\":[{\"ext\":{\"bidder\":\"b\"},\"bid\":[{\"adm\":\"<html></html>\"}]}]}");
        BannerAdUnit unit = load("bannerad-noprice", 320, 50).loaded;
        assertNotNull(unit);
        assertNull(unit.getEcpm());
    }

    @Test
    public void failuresReachOnAdFailedWithResultCode() {
        RsspResultKeeper keeper = RsspResultKeeper.getInstance();
        settings.noFill.add("bannerad-nofill");
        Recorder<BannerAdUnit> noFill = load("bannerad-nofill", 320, 50);
        assertNull(noFill.loaded);
        assertNotNull(noFill.failed);
        assertEquals(ResultCode.NO_BIDS, keeper.getErrorCode());

        GAPMobile.setHost(new Host(""));
        Recorder<BannerAdUnit> noHost = load("bannerad-nohost", 320, 50);
        assertNull(noHost.loaded);
        assertNotNull(noHost.failed);
        assertEquals(ResultCode.INVALID_HOST_URL, keeper.getErrorCode());

        GAPMobile.setHost(new Host(server.url()));
        Recorder<BannerAdUnit> badSize = load("bannerad-badsize", -320, 50);
        assertNull(badSize.loaded);
        assertNotNull(badSize.failed);
        assertEquals(ResultCode.INVALID_SIZE, keeper.getErrorCode());
        // Only the no-fill load reached the server: the empty host and the negative width both
        // fail before anything is sent.
        assertEquals(1, server.requests().size());
    }
}
