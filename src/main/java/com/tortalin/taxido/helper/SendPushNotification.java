/*
 * Asks the server to push a trip notification. doInBackground form-encodes UID, MABDA, MAGHSAD and
 * PRICE from its four arguments, posts them to URL_PUSH_NOTIF and returns the first line of the
 * reply, or an "Exception: " message if anything throws.
 */
package com.tortalin.taxido.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;

import com.tortalin.taxido.app.EndPoint;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class SendPushNotification extends AsyncTask<String, Void, String> {
    private String statuso;
    private Button insert;
    private int byGetOrPost = 0;

    private Context context;

    public SendPushNotification(Context context) {
        this.context = context;


    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * Arguments must come in the order uid, MABDA, MAGHSAD, price. Fewer than four values, or a
     * null one, ends in the catch block.
     */
    @Override
    protected String doInBackground(String... arg0) {
        try {
            String UID = arg0[0];
            String MABDA = arg0[1];
            String MAGHSAD = arg0[2];
            String PRICE = arg0[3];


            String link = EndPoint.URL_PUSH_NOTIF;
            // Each name and value is percent-encoded as UTF-8, so separators inside the place
            // texts stay within their field.
            String data = URLEncoder.encode("UID", "UTF-8") + "=" + URLEncoder.encode(UID, "UTF-8");
            data += "&" + URLEncoder.encode("MABDA", "UTF-8") + "=" + URLEncoder.encode(MABDA, "UTF-8");
            data += "&" + URLEncoder.encode("MAGHSAD", "UTF-8") + "=" + URLEncoder.encode(MAGHSAD, "UTF-8");
            data += "&" + URLEncoder.encode("PRICE", "UTF-8") + "=" + URLEncoder.encode(PRICE, "UTF-8");



            URL url = new URL(link);
            URLConnection conn = url.openConnection();

            // Enabling output before getOutputStream makes the HTTP request a POST carrying the
            // encoded body.
            conn.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            wr.write(data);
            wr.flush();
            wr.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            // Read Server Response
            StringBuilder sb = new StringBuilder();
            // Only the first reply line is returned; an empty reply gives "".
            String line = reader.readLine();

            if (line != null)
                sb.append(line);
            reader.close();

            return sb.toString();
        } catch (Exception e) {
            return new String("Exception: " + e.getMessage());
        }
    }

    /**
     * The result is not examined here, so a failed send reaches neither the user nor the caller.
     */
    @Override
    protected void onPostExecute(String result) {

    }
}
