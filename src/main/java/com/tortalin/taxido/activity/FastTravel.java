/*
 * Lets a passenger pick a fixed origin and destination from a server-supplied price table, shows
 * the fare for that pair and sends a trip request. onCreate wires the views and starts
 * GetListOfPoints, which fills the origin lists, the per-origin detail array and wordList on a
 * background thread; onPostExecute then binds the spinners. Each spinner selection stores a code
 * in selectedOrigCode or selectedDestCode and scans wordList for the row whose origin and
 * destination both match, writing its amount to price_tv. The request button reads that text back
 * and passes it to SendToServer, which posts the request and logs it in local history, then opens
 * the waiting screen.
 */
package com.tortalin.taxido.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalin.taxido.R;
import com.tortalin.taxido.app.EndPoint;
import com.tortalin.taxido.helper.InsertUserDataToServer;
import com.tortalin.taxido.helper.SQLiteHandler;
import com.tortalin.TaxTapPassenger.activity.HistorySqliteOpenHelper;
import com.onesignal.OneSignal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lists below are only appended to in doInBackground and are read by the UI listeners once
 * onPostExecute has bound the spinners.
 */
public class FastTravel extends AppCompatActivity {

    /**
     * Parallel lists filled once per new origin row: index k in the code, name and detail lists
     * describes the same origin, which is the position the spinners report.
     */
    ArrayList<String> SourceNameList = new ArrayList<>();
    ArrayList<String> SourceCodeList = new ArrayList<>();
    ArrayList<String> DestinationNameList = new ArrayList<>();
    ArrayList<String> DestinationCodeList = new ArrayList<>();
    ArrayList<String> DestinationDetailList = new ArrayList<>();
    ArrayList<String> SourceDetailList = new ArrayList<>();


    ArrayAdapter<String> SourceAdapter;
    ArrayAdapter<String> DestinationAdapter;
    Spinner source_spinner;
    Spinner dest_spinner;
    TextView detail_tv;
    LinearLayout detail_layout;
    EditText search;
    TextView search_result;
    Button search_btn;
    EditText detail_edt;
    Button request;
    TextView price_tv;
    /**
     * Origin details indexed like SourceNameList, with room for 12 entries; slots beyond the
     * loaded origins stay null. The field stays null until a response has been parsed, which is
     * what the search button checks.
     */
    String[] detail=null ;
    /**
     * Row count of the parsed response.
     */
    int length=0;
    ProgressDialog pDialog;
    private Context context;
    /**
     * Local trip history database, opened and closed around each insert.
     */
    private HistorySqliteOpenHelper historyhelper = new HistorySqliteOpenHelper(this);

    /**
     * Taken from the stored user record's "email" key and sent as the passenger id with each
     * request.
     */
    String PhoneID;
    /**
     * Set asynchronously by the OneSignal callback and stays null until that callback fires.
     */
    String OneSignalUser;
    /**
     * One map per response row with price_origin, price_dest and price_amount, plus origin fields
     * on rows that start a new origin; both spinners scan it to find a fare.
     */
    ArrayList<HashMap<String, String>> wordList;
    /**
     * Sent with each request; the radio group switches it between "economic" and "women".
     */
    String CarTypeStatus = "economic";

    /**
     * Codes of the current spinner choices; each stays null until its spinner reports a selection,
     * so no price row can match before both are set.
     */
    String selectedOrigCode;
    String selectedDestCode;
    String price="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_travel);

        //-------------Enable StrictMode----------
        enableStrictkMode();
        //----------------------------------------


        wordList = new ArrayList<HashMap<String, String>>();

        // Initial OneSignal
        OneSignal.startInit(this).init();

        //---------------Recieve UserData-------------

        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {

                // Runs later on the OneSignal callback; the request button sends whatever value is
                // here at the moment it is pressed.
                OneSignalUser = userId;

            }
        });
        //----------------------------------------------------------------------------------------------------


        source_spinner = (Spinner) findViewById(R.id.fast_travel_origin_spinner);
        dest_spinner = (Spinner) findViewById(R.id.fast_travel_dest_spinner);
        request = (Button) findViewById(R.id.fast_travel_request_btn);
        detail_tv = (TextView) findViewById(R.id.fast_travel_detail_tv);
        detail_layout = (LinearLayout) findViewById(R.id.fast_travel_detail_layout);
        price_tv = (TextView) findViewById(R.id.fast_travel_price_tv);
        search = (EditText) findViewById(R.id.fast_travel_search_edt);

        detail_edt =(EditText) findViewById(R.id.fast_travel_detail_edt);

        search_result =(TextView) findViewById(R.id.fast_travel_search_result);

        search_btn =(Button) findViewById(R.id.fast_travel_search_btn);




        //-----------------Get information from DB------------------------
        SQLiteHandler helper = new SQLiteHandler(this);
        HashMap<String, String> user = helper.getUserDetails();
        // The stored email value is what gets sent as the phone id with requests.
        PhoneID = user.get("email");

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_result.setText("");

                // Searches only once the points have loaded and the search box is not empty.
                if(detail != null && search.getText().toString() != null && !search.getText().toString().equals(null) && !search.getText().toString().equals(""))
                {
                    List<String> strings = new ArrayList<>(Arrays.asList(detail));

                    // Index i in detail is the same index in SourceNameList, so each match names
                    // its origin.
                    for(int i = 0;i<detail.length;i++)
                    {
                        // unused slots of the detail array stay null
                        if(strings.get(i) != null && strings.get(i).contains(search.getText().toString()))
                        {
                            search_result.setVisibility(View.VISIBLE);
                            // Every match is appended, joined by " - "; for example matches at
                            // origins 1 and 3 give "name1 - name3".
                            if(search_result.getText().length() > 0)
                            {
                                String Temp = search_result.getText().toString();
                                search_result.setText(Temp + " - " + SourceNameList.get(i).toString());
                            }
                            else
                            {
                                search_result.setText(SourceNameList.get(i).toString());
                            }
                        }
                    }
                }


            }
        });





        // The adapters wrap the live list, so entries added by the loader appear once
        // onPostExecute sets the adapters on the spinners.
        SourceAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, SourceNameList);
        DestinationAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, SourceNameList);


        // Loads the points in the background; both spinners stay empty until the task finishes.
        GetListOfPoints getListOfPoints = new GetListOfPoints();
        getListOfPoints.execute();

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.fast_travel_rdgp);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                if (i == R.id.fast_travel_normal_radio) {
                    CarTypeStatus = "economic";
                }
                else if ( i== R.id.fast_travel_women_radio) {
                    CarTypeStatus = "women";
                }

            }
        });


        source_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Records the new origin code before the scan, so the price lookup uses the
                // current origin.
                getDetail(i);
                getOrigCode(i);
                price_tv.setText("");

                // Checks every row and keeps writing on each match, so if several rows share the
                // pair the last one's amount is shown. Example: origin "3" and destination "5"
                // match only a row with price_origin "3" and price_dest "5".
                for(int j = 0 ;j < wordList.size() ;j++) {
                    String origin = wordList.get(j).get("price_origin");
                    String dest = wordList.get(j).get("price_dest");
                    price = wordList.get(j).get("price_amount");

                        // Matches the origin and destination codes as strings; with no matching
                        // row the price view stays empty.
                        if(origin.equals("" + selectedOrigCode) && dest.equals("" + selectedDestCode))
                        {
                            price_tv.setVisibility(View.VISIBLE);
                            price_tv.setText(price + " تومان");
                        }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Falls back to the first origin's detail text.
                getDetail(0);
            }
        });

        dest_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the destination code and reveals the detail input, then repeats the same
                // price scan as the origin spinner.
                getDestCode(i);
                price_tv.setText("");

                for(int j = 0 ;j < wordList.size() ;j++)
                {
                    String origin = wordList.get(j).get("price_origin");
                    String dest = wordList.get(j).get("price_dest");
                    price = wordList.get(j).get("price_amount");

                    if(origin.equals("" + selectedOrigCode) && dest.equals("" + selectedDestCode))
                    {
                        price_tv.setVisibility(View.VISIBLE);
                        price_tv.setText(price + " تومان");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Hides the fare when the destination spinner has nothing selected.
                price_tv.setVisibility(View.GONE);
            }
        });

        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No points loaded, so there is nothing to request.
                if (source_spinner.getSelectedItem() == null || dest_spinner.getSelectedItem() == null) {
                    Toast.makeText(getApplicationContext(), "خطا در دریافت اطلاعات از سمت سرور!", Toast.LENGTH_LONG).show();
                    return;
                }

                // The fare is read back from the displayed text with the currency suffix stripped;
                // an empty view, as when no row matched, sends an empty price.
                String price = price_tv.getText().toString().replace(" تومان","");
                // The start address is the chosen origin name followed by the free-text detail the
                // user typed.
                SendToServer(OneSignalUser, "مبدا : " + source_spinner.getSelectedItem().toString()+ " " + detail_edt.getText().toString(),
                        "مقصد : " + dest_spinner.getSelectedItem().toString(), source_spinner.getSelectedItem().toString() + "", "0", "0",
                        "0", PhoneID, price, "1");
                // Goes to the waiting screen straight away without checking any server result;
                // finish keeps the user from returning to this form with back.
                Intent i = new Intent(FastTravel.this,UserWaitingFastActivity.class);
                i.putExtra("UID" , OneSignalUser);
                startActivity(i);
                finish();
            }
        });


    }

    /**
     * Posts the trip through InsertUserDataToServer and records it in local history. Values reach
     * the uploader in the order id, start address, start latitude, start longitude, end address,
     * end latitude, end longitude, pid, price, car type, request type, which differs from this
     * method's own parameter order. The history row keeps the displayed fare text, suffix
     * included, and the Shamsi date. Returns true in every case.
     */
    public boolean SendToServer(String onesignalID, String StartAddress, String EndAdress, String StartLatitude, String StartLongitude, String EndLatitude, String EndLongitude, String pid ,String price,String req_type) {

        String Time;
        String Date1;

        Time = new SimpleDateFormat("HH:mm:ss").format(new Date());
        Date1 = Utilities.getCurrentShamsidate();

        //----------------Send Params to Server--------------------
        InsertUserDataToServer inst = new InsertUserDataToServer(context, request, 0);
        inst.execute(onesignalID, StartAddress, StartLatitude, StartLongitude, EndAdress, EndLatitude, EndLongitude, pid ,price,CarTypeStatus,req_type);

        // Opening and closing around the single insert keeps the history database from staying
        // open between requests.
        historyhelper.open();
        historyhelper.insert(onesignalID, StartAddress, EndAdress, StartLatitude, StartLongitude, EndLatitude, EndLongitude, price_tv.getText().toString(), Date1, pid);
        historyhelper.close();


        return true;

    }

    public void enableStrictkMode() {
        // Permits every operation on the calling thread, so StrictMode does not flag disk or
        // network work done on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }
    /**
     * Shows the detail text of the origin at position, which must be a valid index in
     * SourceDetailList.
     */
    private void getDetail(int position) {
        String detail=SourceDetailList.get(position);
        detail_tv.setText( ""+ detail);


    }
    private void getOrigCode(int position) {
        String code =SourceCodeList.get(position);
        selectedOrigCode=code;

    }
    /**
     * Looks the position up in SourceCodeList and shows the detail input once a destination is
     * chosen.
     */
    private void getDestCode(int position) {
        String code =SourceCodeList.get(position);
        selectedDestCode=code;
        detail_layout.setVisibility(View.VISIBLE);
    }



    //------------------GetListOfPoints---------------------------
    private class GetListOfPoints extends AsyncTask<Void, Void, Void> {

        /**
         * A non-cancelable dialog blocks the screen while the points load; onPostExecute dismisses
         * it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(FastTravel.this);
            pDialog.setMessage("لطفا صبر کنید...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Fetches the point table and builds the lists off the UI thread. The response must be a
         * JSON array whose rows carry origin, dest, price, origin_name, orig_detail, dest_name and
         * dest_detail. Each row becomes one wordList entry, and a row adds a new origin entry only
         * when its origin differs from the row before it.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response

            String jsonStr = sh.makeServiceCall(EndPoint.URL_GET_FAST_TRAVEL);

            // Counts origins added after the first one, up to 11, so at most 12 origins fill
            // detail's 12 slots.
            int cnt=0;

            if (jsonStr != null) {
                try {
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    detail = new String[12];
                    length = jsonArray.length();

                    for (int y = 0; y < jsonArray.length(); y++) {
                        JSONObject c = jsonArray.getJSONObject(y);
                        String last_origin = null;
                        // A row is compared only with the one before it, so rows must be grouped
                        // by origin for each origin to appear once; a code that comes back after a
                        // different one is added again.
                        if(y>0)
                            last_origin = jsonArray.getJSONObject(y-1).getString("origin");

                        // tmp hash map for a single price entry
                        HashMap<String, String> word = new HashMap<>();


                        word.put("price_id", "" + y);
                        word.put("price_origin", c.getString("origin"));
                        word.put("price_dest", c.getString("dest"));
                        word.put("price_amount", c.getString("price"));


                        if(y==0)
                        {
                            //*******************Origin**********************
                            // sakhtan khoone haaye listsource
                            SourceCodeList.add(c.getString("origin"));
                            SourceNameList.add(c.getString("origin_name"));
                            SourceDetailList.add(c.getString("orig_detail"));

                            //*******************Dest**********************
                            // sakhtan khoone haaye listdest
                            DestinationCodeList.add(c.getString("dest"));
                            DestinationNameList.add(c.getString("dest_name"));
                            DestinationDetailList.add(c.getString("dest_detail"));

                            word.put("id", "" + y);
                            word.put("origin", c.getString("origin"));
                            word.put("origin_name", c.getString("origin_name"));
                            word.put("orig_detail", c.getString("orig_detail"));

                            detail[y] = c.getString("orig_detail");

                        }
                        else
                        {

                            if(!c.getString("origin").equals(last_origin))
                            {

                                // Example: with 14 distinct origins, the first row plus cnt 0 to
                                // 10 give 12 origins at detail[0] to detail[11]; later origins are
                                // still priced through wordList but are not listed.
                                if(cnt < 11)
                                {
                                    //*******************Origin**********************
                                    // sakhtan khoone haaye listsource
                                    SourceCodeList.add(c.getString("origin"));
                                    SourceNameList.add(c.getString("origin_name"));
                                    SourceDetailList.add(c.getString("orig_detail"));


                                    //*******************Dest**********************
                                    // sakhtan khoone haaye listdest
                                    DestinationCodeList.add(c.getString("dest"));
                                    DestinationNameList.add(c.getString("dest_name"));
                                    DestinationDetailList.add(c.getString("dest_detail"));

                                    word.put("id", "" + y);
                                    word.put("origin", c.getString("origin"));
                                    word.put("origin_name", c.getString("origin_name"));
                                    word.put("orig_detail", c.getString("orig_detail"));
                                    cnt++;
                                    // cnt is incremented first so this origin lands at the same
                                    // index it has in SourceNameList.
                                    detail[cnt] = c.getString("orig_detail");

                                }

                            }

                        }

                        // Added for every row, including rows skipped as repeated or extra
                        // origins, so every pair keeps its price.
                        wordList.add(word);

                    //------------------------------------------

                    }
                } catch (final JSONException e) {
                    // Rows added before the error are kept; the toast is posted to the UI thread
                    // because this runs in the background.
                    Log.e("Intercity", "Json parsing error: " + e.getMessage());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(),
                                    "Json parsing error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });

                }
            } else {
                // A null response leaves every list empty, so the spinners show nothing and the
                // request button reports an error.
                Log.e("Intercity", "Couldn't get json from server.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "خطا در دریافت اطلاعات از سمت سرور!",
                                Toast.LENGTH_LONG).show();

                    }
                });

            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Dismiss the progress dialog
            if (pDialog.isShowing())
                pDialog.dismiss();
            /**
             * Updating parsed JSON data into the spinners
             * */
            source_spinner.setAdapter(SourceAdapter);
            dest_spinner.setAdapter(DestinationAdapter);

            // Shows the first origin's detail; a failed load leaves no origin to show.
            if (!SourceDetailList.isEmpty())
                getDetail(0);

        }

    }
    //******************************************************************************************

}
