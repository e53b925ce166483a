/*
 * Sends form-encoded data with a POST and reads the reply through
 * HttpHandler.convertStreamToString. form builds the body that every request class shown here
 * passes in.
 */
package com.tortalin.taxido.activity;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts form data and returns the response body, or null when the request fails.
 */
public class HttpHandlerPost {

    private static final String TAG = HttpHandlerPost.class.getSimpleName();

    public String makeServiceCall(String reqUrl, String data) {
        try {
            URLConnection conn = new URL(reqUrl).openConnection();
            // For HTTP, enabling output turns the request into a POST. It must be set before
            // getOutputStream is called.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            wr.write(data);
            wr.flush();
            // The writer is closed before reading so that the whole body has been sent before
            // getInputStream waits for the reply.
            wr.close();
            return HttpHandler.convertStreamToString(conn.getInputStream());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            return null;
        }
    }

    /**
     * Form-encodes key, value pairs; a missing value is sent as "null".
     */
    public static String form(String... pairs) {
        StringBuilder data = new StringBuilder();
        try {
            // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException
            // at the last key. For example, form("UID", "a b") yields UID=a+b.
            for (int i = 0; i < pairs.length; i += 2) {
                if (i > 0) {
                    data.append('&');
                }
                data.append(URLEncoder.encode(pairs[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return data.toString();
    }
}
