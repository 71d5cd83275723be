/*
 * Runs in the background and sends a GET request to each tracker URL it is given. For each URL,
 * the response stream is opened and closed at once, so the body is never read. Failures are logged
 * for each URL and do not stop the loop.
 */
package com.valvilio.rmp.mobile;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class TrackerTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... urls) {

        HttpURLConnection urlConnection = null;
        // Fires a GET request for each tracker URL
        for (String trackUrl : urls) {
            try {
                Log.d("FireTrackerTask", trackUrl);
                URL url = new URL(trackUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Calling getInputStream sends the request and waits for the response. An HTTP
                // error status makes it throw an IOException, which is logged below.
                urlConnection.getInputStream().close();
            } catch (MalformedURLException e) {
                Log.e("Event Tracker Error", "Malformed URL - " + e.getMessage());
            } catch (IOException e) {
                Log.e("Connection Error", "IOException when opening connection - " + e.getMessage());
            } finally {
                // The connection is disconnected after every attempt, whether it succeeded or
                // failed.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
        return null;
    }
}
