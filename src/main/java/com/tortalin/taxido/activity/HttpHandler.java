/*
 * Reads a URL's response body as UTF-8 text through URLConnection's default GET.
 * convertStreamToString has package access so that HttpHandlerPost reuses it to read its POST
 * replies.
 */
package com.tortalin.taxido.activity;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Makes a GET request and returns the response body, or null when the request fails.
 */
public class HttpHandler {

    private static final String TAG = HttpHandler.class.getSimpleName();

    public String makeServiceCall(String reqUrl) {
        try {
            return convertStreamToString(new URL(reqUrl).openConnection().getInputStream());
        } catch (IOException e) {
            Log.e(TAG, "IOException: " + e.getMessage());
            return null;
        }
    }

    static String convertStreamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // readLine strips line endings, so each line gets a newline added back and the result
            // always ends with one. For example, a body of "a\r\nb" comes back as "a\nb\n".
            sb.append(line).append('\n');
        }
        reader.close();
        return sb.toString();
    }
}
