/*
 * Shows a rider the driver who has accepted the trip, with the driver's name, car, plate, photo
 * and a map marker at the driver's coordinates, and waits for the trip to move on. Two paths can
 * advance it: OneSignal pushes handled by the inner NotificationManager, and a background thread
 * that every five seconds starts an AsyncTask polling the current-trip endpoint for the rider's
 * UID. Driver status "1" plays a sound and reveals the notice text, status "2" opens
 * StartTravelActivity, and a "RATE" push opens RatingDriver. The flag onDriverAcceptStatus ends
 * polling, and both dialog-showing network tasks share the pDialog field.
 */
package com.tortalin.taxido.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalin.taxido.R;
import com.tortalin.taxido.app.AppController;
import com.tortalin.taxido.app.EndPoint;
import com.tortalin.taxido.helper.SQLiteHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverAcceptActivity extends AppCompatActivity implements OneSignal.NotificationReceivedHandler , OnMapReadyCallback {
    /**
     * Driver coordinates as strings from the launching intent; onMapReady parses them to doubles.
     */
    String Lat , Lng;
    /**
     * Loop flag for CheckDriverAccept: while it is true the poller keeps scheduling requests. It
     * is cleared when a status-"2" row arrives and in onDestroy.
     */
    boolean onDriverAcceptStatus = true;
    /**
     * Set once the status-"1" sound has played, so later polls that return the same status do not
     * replay it.
     */
    boolean DriverDelivery = false;
    /**
     * phone is the rider code read from the local store. driver_phone comes from the intent. Date
     * and currentTime are filled just before the call log is sent. driver_status holds the last
     * polled status, and the cancel button overwrites it with "4".
     */
    String phone , driver_phone , Date,currentTime ,driver_status;
    TextView price_tv , timer_tv , info_tv , car_tv , pelak_tv , notifyuser;
    ImageView driver_profile;
    Button call , cancel_travel;
    RatingBar ratingBar;
    SupportMapFragment driver_acc_map;
    private GoogleMap mMap;
    Context c = this;

    /**
     * Driver details copied from a status-"2" poll row and forwarded to StartTravelActivity.
     */
    String CAR , NAME , PELAK , LAT , LNG , D_CODE;
    /**
     * U_ID and D_ID start from intent extras. user_id holds the user_uid of the most recently read
     * row of a poll response.
     */
    String D_ID , U_ID , user_id;
    Context context;



    /**
     * Local SQLite store from which the signed-in user's details are read.
     */
    private SQLiteHandler db;
    /**
     * Shared by SendLogCall and UpdateTravel, each of which replaces it in onPreExecute. onDestroy
     * dismisses whichever one is still showing.
     */
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_accept);

        // Runs right after the layout is set, before any network work is started from this
        // activity.
        enableStrictkMode();

        price_tv = (TextView) findViewById(R.id.driver_acc_price_tv);
        timer_tv = (TextView) findViewById(R.id.driver_acc_timer_tv);
        info_tv = (TextView) findViewById(R.id.driver_acc_info_tv);
        car_tv = (TextView) findViewById(R.id.driver_acc_info_car_tv);
        pelak_tv = (TextView) findViewById(R.id.driver_acc_info_pelak_tv);
        notifyuser = (TextView) findViewById(R.id.driver_acc_notify_user);
        cancel_travel = (Button) findViewById(R.id.driver_acc_cancel_btn);
        driver_profile = (ImageView) findViewById(R.id.driver_acc_profile_img);
        call = (Button) findViewById(R.id.driver_acc_call_btn);
        ratingBar = (RatingBar) findViewById(R.id.driver_acc_rating_bar);

        driver_acc_map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.driver_accept_map);

        // Registers the inner NotificationManager as the received handler, not this activity. The
        // activity's own notificationReceived is reached only through it, for "RATE".
        OneSignal.startInit(DriverAcceptActivity.this).setNotificationReceivedHandler(new NotificationManager()).init();
        // Pushes arriving while the app is in the foreground are shown as an in-app alert.
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.InAppAlert);

        db = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> user = db.getUserDetails();
        // The value stored under "email" is sent as the rider's code in the call log.
        phone = user.get("email");

        // check driver accept status ....
        CheckDriverAccept checkDriverAccept = new CheckDriverAccept();
        // The poller starts before the intent extras are read below. Its first request runs only
        // after a five-second sleep, by which time U_ID has been set.
        checkDriverAccept.start();

        // Extras supplied by whichever screen opened this one; any missing key yields null.
        Intent i = getIntent();
        U_ID = i.getStringExtra("USER_UID");
        D_ID = i.getStringExtra("DRIVER_UID");
        driver_phone = i.getStringExtra("DRIVER_PHONE");

        // Each label is fixed prefix text followed by the driver value from the intent.
        info_tv.setText("نام راننده : " + i.getStringExtra("DRIVER_NAME"));
        car_tv.setText("مدل خودرو : " + i.getStringExtra("DRIVER_CAR"));
        pelak_tv.setText("شماره پلاک : " + i.getStringExtra("DRIVER_PELAK"));
        Lat = i.getStringExtra("LAT");
        Lng = i.getStringExtra("LNG");

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts the call log first; SendLogCall opens the dialer only in onPostExecute, so
                // dialing waits until the log request finishes or fails.
                SendLogCall sendLogCall = new SendLogCall();
                sendLogCall.execute();

            }
        });

        cancel_travel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status "4" is posted through UpdateTravel. The activity moves to the main map
                // and finishes right after starting the task, without waiting for its result.
                driver_status = "4";
                UpdateTravel updateTravel = new UpdateTravel();
                updateTravel.execute();

                Intent i = new Intent(DriverAcceptActivity.this, MainMapNavigationActivity.class);
                startActivity(i);
                finish();
            }
        });

        // The photo address is built from the driver's UID. If it is malformed, url stays null.
        URL url = null;
        try {
            url = new URL("http://app-server.example/download/" + D_ID);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The picture is read off the UI thread and shown back on it.
        final URL imageUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // try-with-resources closes the stream. decodeStream returns null when the bytes
                // are not an image, and that case is handled on the UI thread.
                try (InputStream in = imageUrl.openConnection().getInputStream()) {
                    final Bitmap bmp = BitmapFactory.decodeStream(in);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bmp != null) {
                                driver_profile.setImageBitmap(bmp);
                            } else {
                                Log.e("image is unavailable " , "true");
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Map setup is deferred to onMapReady, which runs once the map fragment has loaded.
        driver_acc_map.getMapAsync(this);


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        // Everything below runs only if either location permission is already granted. Otherwise
        // the map stays unstyled with no marker, and no permission is requested here.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            mMap.setTrafficEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));


            // Parses the intent's coordinate strings, for example "35.7" becomes 35.7, to place
            // the driver marker.
            LatLng DefaultLatLng = new LatLng(Double.parseDouble(Lat), Double.parseDouble(Lng));
            final MarkerOptions drivercar = new MarkerOptions().position(DefaultLatLng);
            Marker marker = mMap.addMarker(drivercar);
            // The info window is shown before the icon and title are set on the marker.
            marker.showInfoWindow();
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_normal_car));
            marker.setTitle("راننده");

            // Zoom level 17 is a close, street-level view centered on the driver.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(DefaultLatLng).zoom(17).build();

            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            // Map clicks are consumed with no action.
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {

                }
            });

        }


    }


    /**
     * Back presses are ignored. The screen is left only through cancel, a push, or a status-"2"
     * poll.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the poll loop. A UI runnable already posted checks the flag again, so no new
        // request starts after this.
        onDriverAcceptStatus = false;
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        finish();
    }

    @Override
    public void notificationReceived(OSNotification osNotification) {

        // Reached from NotificationManager when the push key is "RATE".
        String DriverAccept = osNotification.payload.additionalData.optString("DRIVER_ACCEPT", null);

        // Passes the rider and driver UIDs to RatingDriver and closes this screen.
        if (DriverAccept.equals("RATE")) {
            Intent i = new Intent(this, RatingDriver.class);
            i.putExtra("UID", U_ID);
            i.putExtra("DID", D_ID);
            startActivity(i);
            finish();
        }

    }

    //  get OS Notification data

    class NotificationManager implements OneSignal.NotificationReceivedHandler {

        @Override
        public void notificationReceived(OSNotification notification) {

            // additionalData is null for pushes without custom data, and such pushes are ignored.
            JSONObject data = notification.payload.additionalData;

            if (data != null) {

                // Each field falls back to null when its key is absent.
                String customKey = data.optString("DRIVER_ACCEPT", null);
                String UID = data.optString("UID", null);
                String CAR = data.optString("CAR", null);
                String NAME = data.optString("NAME", null);
                String PELAK = data.optString("PELAK", null);
                String D_ID = data.optString("D_ID", null);
                String LAT = data.optString("LAT", null);
                String LNG = data.optString("LNG", null);
                String D_CODE = data.optString("CODE", null);

                // "ACCEPT" forwards the push's driver fields, the driver code and cancel_status
                // "false" to StartTravelActivity. Starting from the application context requires
                // FLAG_ACTIVITY_NEW_TASK, and REORDER_TO_FRONT brings an existing instance
                // forward.
                if ("ACCEPT".equals(customKey)) {
                    Intent intent = new Intent(AppController.getContext(), StartTravelActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("USER_UID", UID.toString());
                    intent.putExtra("DRIVER_CAR", CAR.toString());
                    intent.putExtra("DRIVER_NAME", NAME.toString());
                    intent.putExtra("DRIVER_PELAK", PELAK.toString());
                    intent.putExtra("DRIVER_UID", D_ID.toString());
                    intent.putExtra("LAT", LAT.toString());
                    intent.putExtra("LNG", LNG.toString());
                    intent.putExtra("cancel_status", "false");
                    intent.putExtra("DRIVER_CODE", D_CODE.toString());
                    AppController.getContext().startActivity(intent);
                    finish();

                } else if ("NOTIFY".equals(customKey)) {
                    // "NOTIFY" reveals the same notice text as a status-"1" poll, but without the
                    // sound.
                    notifyuser.setVisibility(View.VISIBLE);
                } else if ("RATE".equals(customKey)) {
                    // "RATE" is handed to the activity's own handler, which opens the rating
                    // screen.
                    DriverAcceptActivity.this.notificationReceived(notification);
                }

            }

        }
    }

    // forced thread for execute Async task on it ....

    class CheckDriverAccept extends Thread {

        @Override
        public void run() {

            // Each pass sleeps five seconds, then posts a runnable to the UI thread. AsyncTask
            // execution is done on the main thread, as the framework expects.
            while (onDriverAcceptStatus) {
                // interrupted() tests and clears this thread's interrupt flag. An interrupted pass
                // skips one sleep, and the loop carries on while the flag stays true.
                if (!interrupted()) {
                    try {
                        // Sets the 5000 ms poll period. An InterruptedException during the sleep
                        // only ends that pass.
                        Thread.sleep(5000);
                        DriverAcceptActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rechecks the flag on the UI thread, since it may have been
                                // cleared during the sleep.
                                if (onDriverAcceptStatus) {
                                    getCurrentTravel getCurrentTravel = new getCurrentTravel();
                                    getCurrentTravel.execute();
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }


    // check driver accept status and user status ....

    private class getCurrentTravel extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            HttpHandler sh = new HttpHandler();
            // Sends a GET request with the rider UID as a query parameter. A null response is
            // logged and the poll ends.
            String url = EndPoint.URL_GET_CURRENT_TRV + "?UID=" + U_ID;
            String jsonStr = sh.makeServiceCall(url);

            if (jsonStr != null) {
                try {
                    // The response is read as a JSON array of trip rows, and every row is checked,
                    // not only the first.
                    JSONArray contacts = new JSONArray(jsonStr);

                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject c = contacts.getJSONObject(i);

                        // These fields are written from the background thread. driver_status here
                        // also replaces any "4" set by cancel.
                        user_id = c.getString("user_uid");
                        driver_status = c.getString("driver_status");
                        // Status "1" for this rider before the sound has played.
                        if (user_id.equals(U_ID) && driver_status.equals("1") && !DriverDelivery) {

                            // The sound and view change are posted to the main thread, because
                            // views and the player are touched there.
                            Thread t = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        DriverAcceptActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                DriverDelivery = true;
                                                // create returns a prepared player, which the
                                                // completion listener releases once playback ends.
                                                MediaPlayer player = MediaPlayer.create(DriverAcceptActivity.this, R.raw.notif);
                                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                    @Override
                                                    public void onCompletion(MediaPlayer mp) {
                                                        mp.release();
                                                    }
                                                });
                                                player.start();
                                                notifyuser.setVisibility(View.VISIBLE);

                                            }
                                        });
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            t.start();

                        } else if (user_id.equals(U_ID) && driver_status.equals("2") && onDriverAcceptStatus) {
                            onDriverAcceptStatus = false;
                            CheckDriverAccept.interrupted();

                            // The row's driver_code is stored in D_ID and passed on as DRIVER_UID.
                            CAR = c.getString("driver_car");
                            NAME = c.getString("driver_name");
                            PELAK = c.getString("driver_pelak");
                            D_ID = c.getString("driver_code");
                            LAT = c.getString("driver_lat");
                            LNG = c.getString("driver_lng");

                            Intent intent = new Intent(DriverAcceptActivity.this, StartTravelActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("USER_UID", user_id.toString());
                            intent.putExtra("DRIVER_CAR", CAR.toString());
                            intent.putExtra("DRIVER_NAME", NAME.toString());
                            intent.putExtra("DRIVER_PELAK", PELAK.toString());
                            intent.putExtra("DRIVER_UID", D_ID.toString());
                            intent.putExtra("LAT", LAT.toString());
                            intent.putExtra("LNG", LNG.toString());
                            startActivity(intent);
                            finish();
                        }

                    }
                } catch (final JSONException e) {
                    // A malformed array or a missing key logs the error, and rows after the
                    // failing one are not checked.
                    Log.e("Notify", "Json parsing error: " + e.getMessage());


                }

            } else {
                Log.e("Notify", "Couldn't get json from server.");


            }


            // The result is unused, and onPostExecute does nothing.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {


        }

    }


    // log for S->D call
    private class SendLogCall extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog
            pDialog = new ProgressDialog(DriverAcceptActivity.this);
            pDialog.setMessage("لطفا صبر کنید...");
            pDialog.setCancelable(false);
            pDialog.show();
            // Time is 24-hour HH:mm:ss, for example 14:05:09. The date string comes from
            // Utilities.getCurrentShamsidate().
            currentTime = new SimpleDateFormat("HH:mm:ss").format(new Date());
            Date = Utilities.getCurrentShamsidate();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

           try {
                String data;
                String link;

                    link = EndPoint.URL_SEND_LOG_CALL;
                    // Builds a form-encoded body of drivercode, usercode, time, date and status=0.
                    // For example, the time 14:05:09 is encoded as 14%3A05%3A09.
                    data = URLEncoder.encode("drivercode", "UTF-8") + "=" + URLEncoder.encode(driver_phone, "UTF-8");
                    data += "&" + URLEncoder.encode("usercode", "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8");
                    data += "&" + URLEncoder.encode("time", "UTF-8") + "=" + URLEncoder.encode(currentTime, "UTF-8");
                    data += "&" + URLEncoder.encode("date", "UTF-8") + "=" + URLEncoder.encode(Date, "UTF-8");
                    data += "&" + URLEncoder.encode("status", "UTF-8") + "=" + URLEncoder.encode("0", "UTF-8");


                URL url = new URL(link);
                URLConnection conn = url.openConnection();

                // With output enabled, writing the body makes the request a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                wr.write( data );
                wr.flush();
                wr.close();

                // Only the first line of the response is read, and it is only logged.
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = reader.readLine();
                if (line != null) {
                    sb.append(line);

                }
                reader.close();
                String result = sb.toString();
               Log.e("Result : ",result);


                } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // When driver_phone is the literal text "null", an error toast is shown instead of
            // opening the dialer. ACTION_DIAL only pre-fills the number; the user still places the
            // call.
            if (!driver_phone.equals("null")) {
                final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + driver_phone));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext() , "خطا در برقراری تماس !" , Toast.LENGTH_LONG).show();
            }

            // The wait dialog is closed after the dialer intent or the toast.
            pDialog.dismiss();

        }

    }

    private class UpdateTravel extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Showing progress dialog
            pDialog = new ProgressDialog(c);
            pDialog.setMessage("لطفا صبر کنید...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {

            HttpHandlerPost sh = new HttpHandlerPost();
            String s = null;
            try {
                // Builds a body such as UID=abc&status=4 from the rider UID and the current
                // driver_status.
                s = URLEncoder.encode("UID", "UTF-8") + "=" + URLEncoder.encode(U_ID, "UTF-8");
                s += "&" + URLEncoder.encode("status", "UTF-8") + "=" + URLEncoder.encode(driver_status, "UTF-8");

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The server's reply is not read.
            sh.makeServiceCall(EndPoint.URL_UPDATE_TRAVEL_STATUS , s);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The activity has usually finished by now. The dialog is dismissed only if onDestroy
            // has not already done so.
            if (pDialog.isShowing())
                pDialog.dismiss();


        }
    }

    /**
     * Sets a thread policy that permits everything, so disk and network work on the calling (main)
     * thread trigger no StrictMode penalty.
     */
    public void enableStrictkMode() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }


}
