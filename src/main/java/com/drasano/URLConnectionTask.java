package com.drasano;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/** URLConnectionTask is a class designed to properly handle the multi-threading in Android. */
public class URLConnectionTask extends AsyncTask<String, Integer, Void> {

    /**
     * Override the method doInBackGround of AsyncTask to use DefaultHttpClient to connect to the server.
     *
     * @param urls URLs to be requested
     */
    protected Void doInBackground(String... urls) {

        // Each URL is fetched in turn with a new client, shut down after it; the response body is discarded.
        int count = urls.length;
        for (int i = 0; i < count; i++) {
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpGet httpget = new HttpGet(urls[i]);
                httpclient.execute(httpget);
            } catch (Exception e) {
                // A failed request is logged and the loop goes on with the next URL.
                Log.w("URLConnectionTask", String.valueOf(e.getLocalizedMessage()));
            } finally {
                httpclient.getConnectionManager().shutdown();
            }
        }

        return null;
    }
}
