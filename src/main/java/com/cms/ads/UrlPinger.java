/*
 * Fires and forgets: the constructor returns at once, and a null or empty URL starts no thread.
 */
package com.cms.ads;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a GET to a tracking URL on a background thread; the answer is ignored.
 */
public class UrlPinger {

    public UrlPinger(final String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Reading the response code sends the request; the body is never read before
                    // the connection closes.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    // a lost ping is not retried
                }
            }
        }).start();
    }
}
