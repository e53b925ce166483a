/*
 * Shows a trip already under way: the driver's name from the launching intent, the driver's photo
 * loaded on a worker thread, and a map centred on coordinates passed in as text. A
 * CheckDriverAccept thread wakes every five seconds and has the UI thread start a getCurrentTravel
 * task, which fetches this rider's current travels. When that rider's entry reports driver_status
 * "3" while onDriverAcceptStatus is still true, the task clears the flag, opens RatingDriver with
 * UID and DID, and finishes. The flag is the state shared by the UI thread, the polling thread and
 * the task, and onDestroy clears it too. Push notifications reach the inner NotificationManager,
 * which can also open RatingDriver.
 */
package com.tortalin.taxido.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tortalin.taxido.R;
import com.tortalin.taxido.app.AppController;
import com.tortalin.taxido.app.EndPoint;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handler registered with OneSignal in onCreate is the inner NotificationManager, not this
 * class's own notificationReceived.
 */
public class StartTravelActivity extends AppCompatActivity implements OneSignal.NotificationReceivedHandler  , OnMapReadyCallback{

    TextView price_tv , timer_tv , info_tv , pelak_tv , car_tv;
    Button call , cancel_travel;
    RatingBar ratingBar;
    /**
     * Coordinates arrive as text and are parsed in onMapReady, so they must hold numeric strings.
     */
    String Lat,Lng;
    private GoogleMap mMap;
    Context context;
    SupportMapFragment driver_acc_map;
    ImageView driver_profile;
    /**
     * UID is the rider id sent to the server. D_ID picks the photo and is passed on to
     * RatingDriver. D_CODE is forwarded as DRIVER_CODE.
     */
    String UID , D_ID ,user_id ,driver_status,D_CODE;
    /**
     * Stays true until the hand-off to rating or onDestroy; the polling loop runs only while it is
     * true.
     */
    boolean onDriverAcceptStatus = true;
    DeleteTravel deleteTravel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_accept);
        // Pushes received by OneSignal go to NotificationManager.
        OneSignal.startInit(this).setNotificationReceivedHandler(new NotificationManager()).init();
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.InAppAlert);
        price_tv = (TextView) findViewById(R.id.driver_acc_price_tv);
        timer_tv = (TextView) findViewById(R.id.driver_acc_timer_tv);
        info_tv = (TextView) findViewById(R.id.driver_acc_info_tv);
        car_tv = (TextView) findViewById(R.id.driver_acc_info_car_tv);
        pelak_tv = (TextView) findViewById(R.id.driver_acc_info_pelak_tv);
        cancel_travel = (Button) findViewById(R.id.driver_acc_cancel_btn);
        driver_profile = (ImageView) findViewById(R.id.driver_acc_profile_img);
        call = (Button) findViewById(R.id.driver_acc_call_btn);
        ratingBar = (RatingBar) findViewById(R.id.driver_acc_rating_bar);
        driver_acc_map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.driver_accept_map);
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.InAppAlert);
        Intent i = getIntent();
        D_ID = i.getStringExtra("DRIVER_UID");
        UID = i.getStringExtra("USER_UID");
        Lat = i.getStringExtra("LAT");
        Lng = i.getStringExtra("LNG");
        info_tv.setText("نام راننده : "+ i.getStringExtra("DRIVER_NAME"));
        car_tv.setText("سفر شما در حال انجام است");
        pelak_tv.setText("تکسیدو ، راهی سریع و ایمن برای حمل و نقل درون شهری");
        pelak_tv.setGravity(4);
        car_tv.setGravity(4);
        info_tv.setGravity(4);

        // Both buttons are hidden, and no click listeners are attached to them in this class.
        cancel_travel.setVisibility(View.INVISIBLE);

        call.setVisibility(View.INVISIBLE);

        // Polling starts before the map is ready because it does not use the map.
        CheckDriverAccept checkDriverAccept = new CheckDriverAccept();
        checkDriverAccept.start();
        driver_acc_map.getMapAsync(this);
        URL url = null;
        try {
            // The photo address is the driver id appended to a fixed path.
            url = new URL("http://images.example/download/"+D_ID);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The picture is read off the UI thread and shown back on it.
        final URL imageUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The stream is closed when the block ends. decodeStream yields null for bytes it
                // cannot decode as an image, and that case is handled below.
                try (InputStream in = imageUrl.openConnection().getInputStream()) {
                    final Bitmap bmp = BitmapFactory.decodeStream(in);
                    // The bitmap is set on the UI thread because views may only be changed there.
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

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Map layers and the camera move apply only if a location permission is already granted.
        // Nothing here asks for permission, so without one the map keeps its defaults.
        if (ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            mMap.setTrafficEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
            // For example, Lat "35.7" and Lng "51.4" give LatLng(35.7, 51.4), shown at zoom 17.
            LatLng DefaultLatLng = new LatLng(Double.parseDouble(Lat), Double.parseDouble(Lng));
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(DefaultLatLng).zoom(17).build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {

                }
            });

        }
    }


    @Override
    public void notificationReceived(OSNotification notification) {
        // Closes the screen on any notification passed to this method.
        finish();
    }



//Disable Back Button
    @Override
    public void onBackPressed() {
        // Back does nothing, so the screen closes only through the rating hand-off or a
        // notification.
        return;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The polling loop leaves after its current sleep ends. One more poll may still be posted
        // before then.
        onDriverAcceptStatus = false;
        finish();

    }

    /**
     * Posts the rider id as a form-encoded body to the delete-travel endpoint and logs the reply.
     * It returns null, so onPostExecute gets null.
     */
    private class DeleteTravel extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpHandlerPost sh = new HttpHandlerPost();
            String data = null;
            try {
                // URLEncoder turns a UID of "a b" into the body "UID=a+b".
                data = URLEncoder.encode("UID", "UTF-8")
                        + "=" + URLEncoder.encode(UID, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String json_res = sh.makeServiceCall(EndPoint.URL_DELETE_TRAVEL,data);
            Log.e("StartTravelActivity" , json_res);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * One poll of the server. A new instance is created on every tick, because an AsyncTask can be
     * executed only once.
     */
    private class getCurrentTravel extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpHandler sh = new HttpHandler();
            // Making a request to url and getting response
            String url = EndPoint.URL_GET_CURRENT_TRV +"?UID="+UID;
            String jsonStr = sh.makeServiceCall(url);


            if (jsonStr != null) {
                try {
                    // The reply must be a JSON array of objects that carry user_uid and
                    // driver_status. A missing key throws JSONException, which ends the loop and
                    // is only logged.
                    JSONArray contacts = new JSONArray(jsonStr);

                    // looping through all travels
                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject c = contacts.getJSONObject(i);
                        user_id = c.getString("user_uid");
                        driver_status = c.getString("driver_status");
                        // Entries for other riders are skipped. The fields are overwritten on each
                        // pass, so after the loop they hold the last entry's values.
                        if(user_id.equals(UID)){
                            // Clearing onDriverAcceptStatus below makes the handoff to rating
                            // happen at most once.
                            if(driver_status.equals("3") && onDriverAcceptStatus){
                                onDriverAcceptStatus = false;
                                CheckDriverAccept.interrupted();
                                Intent intent = new Intent(StartTravelActivity.this , RatingDriver.class);
                                // REORDER_TO_FRONT brings an existing RatingDriver in the task to
                                // the front instead of stacking a second one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.putExtra("UID" , UID);
                                intent.putExtra("DID" , D_ID);
                                startActivity(intent);
                                // Finishing leads to onDestroy, which clears the flag again.
                                finish();
                            }
                        }


                }
                } catch (final JSONException e) {
                    Log.e("Notify", "Json parsing error: " + e.getMessage());
                }

            } else {
                Log.e("Notify", "Couldn't get json from server.");
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {

        }

    }


    /**
     * The polling loop. It checks onDriverAcceptStatus before each pass, so the first poll happens
     * five seconds after start, not at once.
     */
    class CheckDriverAccept extends Thread {
        public void run() {
            while (onDriverAcceptStatus) {
                // interrupted() also clears this thread's interrupt flag, so a single interrupt
                // skips only one pass.
                if (!interrupted()) {
                    try {
                        Thread.sleep(5000);
                        // The task is started through the UI thread, so its execute call is made
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                    getCurrentTravel getCurrentTravel = new getCurrentTravel();
                                    getCurrentTravel.execute();

                            }
                        });
                    } catch (InterruptedException e) {

                    }
                }

            }
        }
    }

    /**
     * Handles pushes registered in onCreate. It either opens RatingDriver or just closes the
     * screen, depending on the payload.
     */
    class NotificationManager implements OneSignal.NotificationReceivedHandler {
        @Override
        public void notificationReceived(OSNotification notification) {
            JSONObject data = notification.payload.additionalData;
            if (data != null) {

                // A missing key gives null, and "RATE".equals(null) is false, so no rating screen
                // opens.
                String customKey = data.optString("DRIVER_ACCEPT", null);
                // These locals hide the fields of the same names. The rating intent carries the
                // payload's ids, but DRIVER_CODE comes from the D_CODE field.
                String UID =  data.optString("UID", null);
                String D_ID = data.optString("D_ID" , null);
                if ("RATE".equals(customKey)) {
                    // This uses the application context, which is why FLAG_ACTIVITY_NEW_TASK is
                    // set.
                    Intent intent = new Intent(AppController.getContext(), RatingDriver.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("UID" ,UID );
                    intent.putExtra("DID" , D_ID);
                    intent.putExtra("DRIVER_CODE" , D_CODE);
                    AppController.getContext().startActivity(intent);

                }

                // Runs for every notification that has additional data, RATE or not. A
                // notification with no data leaves the screen open.
                finish();

            }
        }
    }
}
