/*
 * Sends one ad unit's bid request to the auction server and hands the answer to a listener on the
 * main thread. Each run builds the request body from RequestParams, posts it as JSON to the host
 * URL on an AsyncTaskExecutorService worker, and reports a ResultCode with the response JSON and
 * headers. With a refresh period of 30000 ms or more the same request runs again that long after
 * each answer, until cancel; after cancel no answer reaches the listener.
 */
package com.valvilio.rmp.mobile;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvilio.rmp.mobile.listeners.OnCompleteListener;
import com.valvilio.rmp.mobile.openrtb.request.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BidFetcher {
    static final int TIMEOUT_MILLIS = 10000;
    static final int MIN_REFRESH_MILLIS = 30000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable refresh = this::fetch;
    private int refreshMillis;
    private RequestParams requestParams;
    private OnCompleteListener listener;
    /**
     * Uptime of the latest answer, or -1 while a run is out or before the first one.
     */
    private long answeredAt = -1;
    private volatile boolean cancelled;

    void setRefreshMillis(int refreshMillis) {
        this.refreshMillis = refreshMillis;
        // After an answer, the next run is moved to the new period counted from that answer, also
        // when the old period scheduled none.
        if (answeredAt >= 0) {
            handler.removeCallbacks(refresh);
            scheduleRefresh();
        }
    }

    void setRequestParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    void setListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    void start() {
        fetch();
    }

    void cancel() {
        cancelled = true;
        handler.removeCallbacks(refresh);
    }

    private void fetch() {
        answeredAt = -1;
        if (cancelled) {
            return;
        }
        new FetchTask().execute((Void) null);
    }

    private void scheduleRefresh() {
        if (refreshMillis >= MIN_REFRESH_MILLIS) {
            handler.postAtTime(refresh, answeredAt + refreshMillis);
        }
    }

    private void deliver(Result result) {
        if (cancelled) {
            return;
        }
        answeredAt = SystemClock.uptimeMillis();
        listener.onComplete(result.code, result.response, result.headers);
        scheduleRefresh();
    }

    /**
     * What one run of the request brought: the code, and the body and headers of an answer.
     */
    static final class Result {
        final ResultCode code;
        final JsonObject response;
        final HashMap<String, String> headers;

        Result(ResultCode code, JsonObject response, HashMap<String, String> headers) {
            this.code = code;
            this.response = response;
            this.headers = headers;
        }
    }

    /**
     * Posts the request body and reads the answer.
     */
    static Result post(String hostUrl, RequestParams params) {
        String body;
        try {
            body = RequestParams.getPostData(params).toString();
        } catch (RuntimeException e) {
            LogUtil.e("Bid request could not be built: " + e.getMessage());
            return new Result(ResultCode.INVALID_REQUEST, null, null);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(hostUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            HashMap<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    headers.put(header.getKey(), header.getValue().get(0));
                }
            }
            if (status == HttpURLConnection.HTTP_NO_CONTENT) {
                return new Result(ResultCode.NO_BIDS, null, headers);
            }
            if (status != HttpURLConnection.HTTP_OK) {
                LogUtil.e("Bid request answered with HTTP " + status);
                return new Result(ResultCode.NETWORK_ERROR, null, headers);
            }
            String answer;
            try (InputStream in = connection.getInputStream()) {
                answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JsonObject response;
            try {
                response = JsonParser.parseString(answer).getAsJsonObject();
            } catch (RuntimeException e) {
                LogUtil.e("Bid response is not a JSON object: " + e.getMessage());
                return new Result(ResultCode.NO_BIDS, null, headers);
            }
            return new Result(hasBid(response) ? ResultCode.SUCCESS : ResultCode.NO_BIDS, response, headers);
        } catch (SocketTimeoutException e) {
            return new Result(ResultCode.TIMEOUT, null, null);
        } catch (IOException | RuntimeException e) {
            LogUtil.e("Bid request failed: " + e);
            return new Result(ResultCode.NETWORK_ERROR, null, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static boolean hasBid(JsonObject response) {
        if (!response.has("seatbid") || !response.get("seatbid").isJsonArray()) {
            return false;
        }
        JsonArray seatbids = response.getAsJsonArray("seatbid");
        if (seatbids.size() == 0 || !seatbids.get(0).isJsonObject()) {
            return false;
        }
        JsonObject seatbid = seatbids.get(0).getAsJsonObject();
        return seatbid.has("bid") && seatbid.get("bid").isJsonArray() && seatbid.getAsJsonArray("bid").size() > 0;
    }

    private final class FetchTask extends AsyncTaskExecutorService<Void, Void, Result> {
        private final String hostUrl = SdkConfig.getConfig().getHostUrl();
        private final RequestParams params = requestParams;

        @Override
        protected Result doInBackground(Void... voids) {
            return post(hostUrl, params);
        }

        @Override
        protected void onPostExecute(Result result) {
            // The worker is done; a run still in flight at cancel finishes here unheard.
            shutDown();
            deliver(result);
        }
    }
}
