/*
 * Shows a list of airport taxi offers fetched from the server and lets the user dial a listed
 * driver. Each load clears wordList, detaches the list adapter and runs a fresh GetListOfService
 * task. That task posts the current SweepStatus, parses the JSON array reply into one map per
 * offer and builds a SimpleAdapter, which onPostExecute binds to the ListView. The bottom
 * navigation switches SweepStatus between "0" and "1" to pick the trip direction, and
 * pull-to-refresh reloads the current direction. wordList is shared by the task, the adapter and
 * the click handler, so list positions index straight into it.
 */
package com.tortalin.taxido.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalin.taxido.R;
import com.tortalin.taxido.app.EndPoint;
import com.yalantis.phoenix.PullToRefreshView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirPortActivity extends AppCompatActivity {

    GetListOfService getListOfService;
    ProgressDialog pDialog;
    /**
     * One map per offer, in server order; ListView positions map directly to indices here, and
     * every reload clears it before the new task fills it.
     */
    ArrayList<HashMap<String, String>> wordList;
    private ListView lv;
    private PullToRefreshView pullToRefreshView;
    /**
     * Assigned by the background task only when at least one offer was parsed, then bound to the
     * ListView in onPostExecute.
     */
    ListAdapter adapter;
    TextView tv;
    /**
     * Trip direction sent to the server as the sweep parameter: "0" from the home tab, "1" from
     * the dashboard tab. It also decides which fixed place label goes into source and which into
     * dest.
     */
    String SweepStatus = "0";
    String SourceCode;
    String DestinationCode;
    String DepartureDate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_port);
        // Permits every thread-policy operation, so StrictMode raises no penalty for network or
        // disk access on the main thread.
        enableStrictkMode();
        wordList = new ArrayList<HashMap<String, String>>();

        // --------- Toolbar Navigation Bottom Click Listener ------------------//
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Locate the PullToRefreshView layout
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.airport_pulltoref);
        // Locate the ListView in activity_air_port.xml
        lv = (ListView) findViewById(R.id.airport_lv);
        tv = (TextView)findViewById(R.id.airport_monitor);
        // An AsyncTask instance can run only once, so every load here and below builds a new one.
        getListOfService = new GetListOfService();
        getListOfService.execute();
        // SetOnRefreshListener on the PullToRefreshView layout
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                wordList.clear();
                lv.setAdapter(null);
                getListOfService = new GetListOfService();
                getListOfService.execute();
                // Hides the pull indicator right away; the task's progress dialog shows the load
                // instead.
                pullToRefreshView.setRefreshing(false);
            }
        });
        // Tapping an item dials the driver's phone
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads the raw ORGphone value rather than a display field. A JSON null arrives
                // from getString as the text "null", which is screened out below.
                String phone = wordList.get(position).get("ORGphone");
                if (!phone.equals("null")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "خطا در برقراری تماس !", Toast.LENGTH_LONG).show();
                }


            }
        });

    }

    public void enableStrictkMode() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each tab sets the direction before starting the task, because the task reads
            // SweepStatus when it builds its request.
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    SweepStatus = "0";
                    wordList.clear();
                    lv.setAdapter(null);
                    getListOfService = new GetListOfService();
                    getListOfService.execute();
                    pullToRefreshView.setRefreshing(false);
                    tv.setText(getResources().getString(R.string.airport_deatil));
                    // Returning true marks the tab as selected; any other item falls through to
                    // false and leaves the selection unchanged.
                    return true;
                case R.id.navigation_dashboard:
                    SweepStatus = "1";
                    wordList.clear();
                    lv.setAdapter(null);
                    getListOfService = new GetListOfService();
                    getListOfService.execute();
                    pullToRefreshView.setRefreshing(false);
                    tv.setText("ما در محوطه فرودگاه منتظر شما هستیم ");
                    return true;

            }
            return false;
        }
    };

    @Override
    public void onBackPressed() {
        // Back opens the map screen and finishes this one instead of returning through the back
        // stack.
        Intent i = new Intent(this, MainMapNavigationActivity.class);
        startActivity(i);
        finish();
    }


    private class GetListOfService extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(AirPortActivity.this);
            pDialog.setMessage("لطفا صبر کنید...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                String data = "";
                String link = EndPoint.URL_AIRPORT_PRICE;
                // Form-encoded body with one field, e.g. sweep=1 when the dashboard tab is active.
                data = URLEncoder.encode("sweep", "UTF-8") + "=" + URLEncoder.encode(SweepStatus, "UTF-8");

                // Creating HTTP connection
                URL url = new URL(link);
                URLConnection connection = url.openConnection();
                // Enabling output makes the HTTP connection send the body as a POST. The body is
                // written and closed before getInputStream reads the reply.
                connection.setDoOutput(true);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                outputStreamWriter.write(data);
                outputStreamWriter.flush();
                outputStreamWriter.close();
                // Reading response
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Only the first line of the reply is read, so the whole JSON array has to arrive
                // on that line.
                if ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();

                String jsonStr = sb.toString();
                Log.e("Result : ", jsonStr);


                if (jsonStr != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(jsonStr);

                        // looping through all services
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();

                            // The ORG keys keep the raw server values for the click handler, while
                            // the unprefixed keys below feed the row views and may be reformatted.
                            map.put("ORGid", c.getString("id"));
                            map.put("ORGdrivername", c.getString("drivername"));
                            map.put("ORGdrivercode", c.getString("drivercode"));
                            map.put("ORGdrivercar", c.getString("drivercar"));
                            map.put("ORGprice", c.getString("price"));
                            map.put("ORGdate", c.getString("date"));
                            map.put("ORGphone", c.getString("phone"));

                            map.put("id", c.getString("id"));
                            map.put("drivername", c.getString("drivername"));
                            map.put("drivercode", c.getString("drivercode"));
                            map.put("drivercar", c.getString("drivercar"));
                            // Example: a price of "25" is shown as 25 followed by the currency
                            // suffix, while ORGprice keeps "25".
                            map.put("price", c.getString("price") + " هزار تومان");
                            map.put("date", c.getString("date"));
                            // For direction "0" the two fixed labels go one way round; any other
                            // value swaps source and dest.
                            if (SweepStatus.equals("0")) {
                                map.put("source", "چابهار");
                                map.put("dest", "فرودگاه");
                            } else {
                                map.put("dest", "چابهار");
                                map.put("source", "فرودگاه");
                            }
                            // adding HashList to ArrayList
                            wordList.add(map);
                        }

                        // The adapter is built only when at least one offer was parsed. The key
                        // array and the view-id array pair up by position, so each display key
                        // fills the matching row view.
                        if (wordList.size() != 0) {
                            adapter = new SimpleAdapter(AirPortActivity.this, wordList, R.layout.airport_listview_item, new String[]{
                                    "drivername", "drivercode", "drivercar", "price", "date", "source", "dest"}, new int[]{
                                    R.id.airport_drivername_tv, R.id.airport_drivercode_tv, R.id.airport_drivercar_tv, R.id.airport_price_tv, R.id.airport_date_tv, R.id.airport_source_tv, R.id.airport_dest_tv});
                        }


                    } catch (final JSONException e) {
                        Log.e("Intercity", "Json parsing error: " + e.getMessage());
                        // Toasts must be shown on the UI thread, so the parse error is posted
                        // there from the background thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Json parsing error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                } else {
                    Log.e("Intercity", "Couldn't get json from server.");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات از سمت سرور!", Toast.LENGTH_LONG).show();
                        }
                    });

                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            // Runs on the UI thread after doInBackground; this is the only place the adapter
            // reaches the ListView.
            lv.setAdapter(adapter);
        }
    }

}
