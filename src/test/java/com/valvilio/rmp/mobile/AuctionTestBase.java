package com.valvilio.rmp.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;
import com.valvilio.rmp.mobile.listeners.AdListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

import auctionserver.AuctionServer;

/**
 * Starts the auction server stand-in for each test, points the SDK at it with a fresh context and
 * default targeting, and waits for answers by running the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AuctionTestBase {
    protected AuctionServer server;
    protected AuctionServer.Settings settings = new AuctionServer.Settings();
    protected Context context;
    private HttpServer fixedServer;

    @Before
    public void startServer() throws IOException {
        server = AuctionServer.start(0, settings);
        context = RuntimeEnvironment.getApplication();
        GAPMobile.setApplicationContext(context);
        GAPMobile.setHost(new Host(server.url()));
        DebugSettings.resetDebugValues();
        TargetingParams.setSubjectToGDPR(false);
        TargetingParams.setGDPRConsentString(null);
        TargetingParams.setGDPRMaskingEnabled(false);
        TargetingParams.setLocation(null);
        TargetingParams.setYearOfBirth(0);
        TargetingParams.setGender(TargetingParams.Gender.UNKNOWN);
        TargetingParams.setCCPAString(null);
    }

    @After
    public void stopServer() {
        server.stop();
        if (fixedServer != null) {
            fixedServer.stop(0);
        }
    }

    /**
     * Points the SDK at a server of the test's own that answers every request with this body.
     */
    protected void answerWith(String body) throws IOException {
        if (fixedServer != null) {
            fixedServer.stop(0);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        fixedServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixedServer.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fixedServer.start();
        GAPMobile.setHost(new Host("http://127.0.0.1:" + fixedServer.getAddress().getPort() + "/"));
    }

    /**
     * @return a bid response whose one bid carries this markup
     */
    protected static String bidWith(String adm) {
        return "{\"seatbid\":[{\"bid\":[{\"price\":1,\"adm\":" + new JsonPrimitive(adm) + "}]}]}";
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds.
     */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * @return the last bid request the stand-in received, parsed
     */
    protected JsonObject lastRequest() {
        List<String> requests = server.requests();
        return JsonParser.parseString(requests.get(requests.size() - 1)).getAsJsonObject();
    }

    /**
     * Records what an ad reports to its listener.
     */
    protected static class Recorder<T extends AdUnit> implements AdListener<T> {
        public T loaded;
        public Integer failed;
        public int impressions;
        public T clicked;

        @Override
        public void onAdLoaded(T adUnit) {
            loaded = adUnit;
        }

        @Override
        public void onAdFailed(int errorCode) {
            failed = errorCode;
        }

        @Override
        public void onAdImpression() {
            impressions++;
        }

        @Override
        public void onAdClicked(T adUnit) {
            clicked = adUnit;
        }
    }
}
