/*
 * start builds request params from a plain BannerAdUnit and collects each listener code into a
 * list. fetch clears the shared results list and waits for the first code, so one test can run
 * several fetches in turn. A host change through answerWith or setHost applies to the fetches
 * started after it.
 */
package com.valvilio.rmp.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * BidFetcher result codes: a 204 or a 200 without a bid give NO_BIDS, a closed port gives
 * NETWORK_ERROR, an unbuildable request gives INVALID_REQUEST, and cancel silences the listener;
 * a task on the worker they run on also completes when started with the plain execute.
 */
public class BidFetcherTest extends AuctionTestBase {
    private final List<ResultCode> results = new ArrayList<>();

    /**
     * The listener ignores the response and headers and keeps only the code.
     */
    private BidFetcher start(String adspotId, List<ResultCode> into) {
        BidFetcher fetcher = new BidFetcher();
        fetcher.setRequestParams(new BannerAdUnit(adspotId, 320, 50).buildRequestParams(null));
        fetcher.setListener((code, response, headers) -> into.add(code));
        fetcher.start();
        return fetcher;
    }

    private ResultCode fetch(String adspotId) {
        results.clear();
        start(adspotId, results);
        await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void answersWithoutBidGiveNoBids() throws IOException {
        settings.noFill.add("fetch-nofill");
        assertEquals(ResultCode.NO_BIDS, fetch("fetch-nofill"));

        answerWith("{\"id\":\"1\",\"seatbid\":[{\"seat\":\"s\",\"bid\":[]}]}");
        assertEquals(ResultCode.NO_BIDS, fetch("fetch-empty"));
    }

    @Test
    public void closedPortGivesNetworkError() throws IOException {
        int port;
        // Binding port 0 gets a free port; the socket is then closed, so nothing listens there
        // when the fetch runs.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        GAPMobile.setHost(new Host("http://127.0.0.1:" + port + "/openrtb2/auction"));
        assertEquals(ResultCode.NETWORK_ERROR, fetch("fetch-closed"));
    }

    @Test
    public void malformedConsentGivesInvalidRequest() {
        TargetingParams.setSubjectToGDPR(true);
        TargetingParams.setGDPRConsentString("not a consent string");
        assertEquals(ResultCode.INVALID_REQUEST, fetch("fetch-consent"));
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void cancelledFetchReportsNothing() {
        List<ResultCode> stray = new ArrayList<>();
        // The fetcher is cancelled straight after start. The second fetch gives the first one time
        // to call back, and its SUCCESS shows fetching still works afterwards.
        start("fetch-cancel", stray).cancel();
        assertEquals(ResultCode.SUCCESS, fetch("fetch-after"));
        assertTrue(stray.isEmpty());
    }

    @Test
    public void plainExecuteReachesOnPostExecute() {
        List<String> done = new ArrayList<>();
        // The task is started with the no-argument execute, and done fills only once onPostExecute
        // has run with the background result.
        new AsyncTaskExecutorService<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return "ran";
            }

            @Override
            protected void onPostExecute(String result) {
                done.add(result);
            }
        }.execute();
        await(() -> !done.isEmpty());
        assertEquals(List.of("ran"), done);
    }
}
