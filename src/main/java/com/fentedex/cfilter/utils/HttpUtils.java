/*
 * Opens an HTTP GET with a 10 s connect and 20 s read timeout and returns a buffered stream only
 * for status 200; the caller reads and closes it.
 */
package com.fentedex.cfilter.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    // Opens a GET stream on the url; null when it cannot be reached.
    public static BufferedInputStream openUrlStream(String url) {
        if (url == null) {
            return null;
        }
        try {
            // A non-HTTP URL such as file: fails the cast, and a malformed one throws; both end in
            // the catch with null.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // Sending the request happens here; any other final status, 204 included, gives null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            return new BufferedInputStream(conn.getInputStream());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }
}
