/*
 * Fires tracking requests and loads HTML snippets into hidden WebViews, both gated by one shared
 * two-permit semaphore held in a lazily created singleton. fireTrackers hands the URLs to a new
 * FireTrackerTask, which issues a GET for each one in doInBackground. loadInWebViewThrottled
 * instead calls the static loadInWebView directly on the caller's thread. Callers get the manager
 * through getInstance and may then call either method in any order.
 */
package com.valvilio.rmp.mobile;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Semaphore;

final class TrackerTaskManager {
    /**
     * The single shared instance, created on the first getInstance call and never replaced.
     */
    private static TrackerTaskManager trackerTaskManager;
    /**
     * Both methods share these two permits. fireTrackers holds a permit only while submitting the
     * task, while loadInWebViewThrottled holds it for the whole synchronous load.
     */
    final private Semaphore semaphore = new Semaphore(2);

    /**
     * private constructor since it's a singleton class
     */
    private TrackerTaskManager() {
    }

    /**
     * @return a TrackerTaskManager instance
     */
    public static synchronized TrackerTaskManager getInstance() {
        // The method is synchronized on the class, so concurrent first calls cannot create two
        // instances.
        if (trackerTaskManager == null) {
            trackerTaskManager = new TrackerTaskManager();
        }
        return trackerTaskManager;
    }

    /**
     * fires multiple trackers
     *
     * @param urls : array of tracker urls
     */
    final void fireTrackers(final String... urls) {
        final String EXCEPTION_MESSAGE = "Error acquiring semaphore in TrackerTaskManager ";
        try {
            semaphore.acquire();
            // Each call starts a new task with the whole URL array, and the permit is released as
            // soon as execute returns.
            new FireTrackerTask().execute(urls);
        } catch (InterruptedException e) {
            Log.d("InterruptedException", EXCEPTION_MESSAGE + e.getMessage());
        } finally {
            semaphore.release();
        }
    }

    /**
     * fires load request into a web view
     *
     * @param urls :to load
     */
    final void loadInWebViewThrottled(Context context, final String... urls) {
        final String EXCEPTION_MESSAGE = "Error acquiring semaphore in TrackerTaskManager ";
        try {
            semaphore.acquire();
            loadInWebView(context, urls);
        } catch (InterruptedException e) {
            Log.d("InterruptedException", EXCEPTION_MESSAGE + e.getMessage());
        } finally {
            semaphore.release();
        }
    }

    /**
     * loads html content into a web view
     *
     * @param urls set of html content to load
     */
    static void loadInWebView(Context context, final String... urls
    ) {
        //load data
        for (final String html : urls) {
            // The application context is used, so the WebView keeps no reference to the caller's
            // context, such as an Activity.
            final WebView webView = new WebView(context.getApplicationContext());
            // JavaScript is enabled so that scripts inside the loaded snippets run.
            webView.getSettings().setJavaScriptEnabled(true);
            // Each string is rendered as HTML content rather than fetched as a URL, each in a
            // WebView of its own, so a later one does not replace an earlier one.
            webView.loadData(html, "text/html", "UTF-8");
        }
    }

    /**
     * AsyncTask for parallel job
     */
    static final class FireTrackerTask extends AsyncTaskExecutorService<String, Void, Void> {
        @Override
        protected final Void doInBackground(final String... urls) {

            HttpURLConnection connection = null;
            for (String url : urls) {
                // Null or empty entries are skipped, so the remaining URLs in the array still
                // fire.
                if (url == null || url.isEmpty()) {
                    continue;
                }
                try {
                    Log.d("FireTrackerTask", url);
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    // Opening and closing the input stream sends the request and waits for the
                    // response without reading its body.
                    connection.getInputStream().close();
                } catch (MalformedURLException e) {
                    Log.e("Event Tracker Error", "Malformed URL - " + e.getMessage());
                } catch (IOException e) {
                    Log.e("Connection Error", "IOException when opening connection - " + e.getMessage());
                } catch (Throwable e) {
                    // Every failure is logged and the loop moves on to the next URL, so one bad
                    // tracker does not stop the rest.
                    Log.e("Event Tracker exception", e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

            }
            // Nothing is passed to onPostExecute, which does no work.
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
        }

    }

}
