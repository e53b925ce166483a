/*
 * Sends a ride request to the server off the UI thread. doInBackground takes eleven strings in a
 * fixed order, form-encodes them as named fields, posts them to URL_INSERT_DATA and returns the
 * first line of the reply. Any exception is turned into a string starting with "Exception: ".
 * onPostExecute checks for that prefix on the UI thread and shows an error toast; a successful
 * reply is not shown.
 */
package com.tortalin.taxido.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.Toast;

import com.tortalin.taxido.app.EndPoint;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class InsertUserDataToServer extends AsyncTask<String, Void, String> {
    /**
     * The button only supplies the context for the error toast in onPostExecute, so it must not be
     * null when the task finishes.
     */
    private Button insert;
    private int byGetOrPost = 0;

    private Context context;

    public InsertUserDataToServer(Context context, Button insert, int flag) {
        this.context = context;
        this.byGetOrPost = flag;
        this.insert = insert;
    }

    @Override
    protected void onPreExecute() {

    }

    /**
     * Expects arg0 as uid, start address, start lat, start long, end address, end lat, end long,
     * phone, price, type and request type. Fewer than eleven values throws
     * ArrayIndexOutOfBoundsException, and a null value makes URLEncoder.encode throw; both are
     * caught and returned as an "Exception: ..." result.
     */
    @Override
    protected String doInBackground(String... arg0) {
        try {
            String uid = arg0[0];
            String s_address = arg0[1];
            String s_lat = arg0[2];
            String s_long = arg0[3];
            String end_address = arg0[4];
            String end_lat = arg0[5];
            String end_long = arg0[6];
            String phoneID = arg0[7];
            String price = arg0[8];
            String type = arg0[9];
            String req_type = arg0[10];

            String link = EndPoint.URL_INSERT_DATA;
            // Builds a form-urlencoded body with each name and value percent-encoded as UTF-8, so
            // "&", "=" or spaces inside an address cannot split a field. For example, a start
            // address of "A & B" is sent as START_ADDRESS=A+%26+B.
            String data = URLEncoder.encode("UID", "UTF-8") + "=" + URLEncoder.encode(uid, "UTF-8");
            data += "&" + URLEncoder.encode("START_ADDRESS", "UTF-8") + "=" + URLEncoder.encode(s_address, "UTF-8");
            data += "&" + URLEncoder.encode("START_LAT", "UTF-8") + "=" + URLEncoder.encode(s_lat, "UTF-8");
            data += "&" + URLEncoder.encode("START_LONG", "UTF-8") + "=" + URLEncoder.encode(s_long, "UTF-8");
            data += "&" + URLEncoder.encode("END_ADDRESS", "UTF-8") + "=" + URLEncoder.encode(end_address, "UTF-8");
            data += "&" + URLEncoder.encode("END_LAT", "UTF-8") + "=" + URLEncoder.encode(end_lat, "UTF-8");
            data += "&" + URLEncoder.encode("END_LONG", "UTF-8") + "=" + URLEncoder.encode(end_long, "UTF-8");
            data += "&" + URLEncoder.encode("PHONE", "UTF-8") + "=" + URLEncoder.encode(phoneID, "UTF-8");
            data += "&" + URLEncoder.encode("PRICE", "UTF-8") + "=" + URLEncoder.encode(price, "UTF-8");
            data += "&" + URLEncoder.encode("TYPE", "UTF-8") + "=" + URLEncoder.encode(type, "UTF-8");
            data += "&" + URLEncoder.encode("REQ_TYPE", "UTF-8") + "=" + URLEncoder.encode(req_type, "UTF-8");



            URL url = new URL(link);
            URLConnection conn = url.openConnection();

            // setDoOutput(true) must come before getOutputStream. For an HTTP URL, writing a body
            // this way makes the request a POST.
            conn.setDoOutput(true);
            // The writer uses the platform default charset, but after URL-encoding the body holds
            // only ASCII characters, so the bytes sent do not depend on it.
            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

            wr.write(data);
            wr.flush();
            wr.close();

            // getInputStream waits for the server's reply. With an HTTP connection, an error
            // status throws here and ends in the catch block.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            // Read Server Response
            StringBuilder sb = new StringBuilder();
            // Only the first line of the reply is kept. An empty reply yields "", which
            // onPostExecute treats as success.
            String line = reader.readLine();

            if (line != null)
                sb.append(line);
            reader.close();

            return sb.toString();
        } catch (Exception e) {
            // getMessage may be null, which gives "Exception: null". Only the prefix is tested by
            // onPostExecute.
            return new String("Exception: " + e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // A failed send comes back as "Exception: ..." from doInBackground.
        if (result.startsWith("Exception: "))
            Toast.makeText(insert.getContext().getApplicationContext(), "خطا در ارسال درخواست!", Toast.LENGTH_LONG).show();
    }
}
