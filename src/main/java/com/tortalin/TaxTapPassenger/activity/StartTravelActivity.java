/*
 * Shows the in-trip screen. It reuses the driver-accept layout, fills in the driver's name and
 * fixed status lines, hides the cancel button and centres a map on the LAT and LNG strings from
 * the launching intent. onCreate registers a OneSignal push handler and starts loading the map, so
 * the coordinates are already read from the intent when onMapReady later moves the camera. Any
 * push with extra data closes the screen, and a DRIVER_ACCEPT value of RATE first opens the driver
 * rating screen. Back presses are swallowed, so the screen closes only through a push or by being
 * destroyed.
 */
package com.tortalin.TaxTapPassenger.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tortalin.TaxTapPassenger.R;
import com.tortalin.TaxTapPassenger.app.AppController;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class StartTravelActivity extends AppCompatActivity implements OneSignal.NotificationReceivedHandler, OnMapReadyCallback {
    Button driver_profile, cancel_travel;
    RatingBar ratingBar;
    TextView info_tv, price_tv,car_tv,pelak_tv, timer_tv;
    SupportMapFragment driver_acc_map;
    private GoogleMap mMap;
    Context context;
    /**
     * Copied from the DRIVER_UID, LAT and LNG extras in onCreate; Lat and Lng are parsed as
     * decimal degrees once the map is ready.
     */
    String Lat,Lng,D_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_accept);

        // The handler passed here is the inner NotificationManager, so that class decides what an
        // arriving push does while the app runs.
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new NotificationManager())
                .init();
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.InAppAlert);
        price_tv = (TextView) findViewById(R.id.driver_acc_price_tv);
        timer_tv = (TextView) findViewById(R.id.driver_acc_timer_tv);
        info_tv = (TextView) findViewById(R.id.driver_acc_info_tv);
        car_tv= (TextView) findViewById(R.id.driver_acc_info_car_tv);
        pelak_tv=(TextView) findViewById(R.id.driver_acc_info_pelak_tv);
        cancel_travel = (Button) findViewById(R.id.driver_acc_cancel_btn);
        driver_profile = (Button) findViewById(R.id.driver_acc_profile_img);
        ratingBar = (RatingBar) findViewById(R.id.driver_acc_rating_bar);
        driver_acc_map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.driver_accept_map);
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.InAppAlert);

        Intent i = getIntent();
        D_ID= i.getStringExtra("DRIVER_UID");
        Lat=i.getStringExtra("LAT");
        Lng=i.getStringExtra("LNG");
        info_tv.setText("نام راننده : " + i.getStringExtra("DRIVER_NAME"));
        car_tv.setText("سفر شما در حال انجام است");
        pelak_tv.setText("تاکسپ ، راهی سریع و ایمن برای حمل و نقل درون شهری");
        pelak_tv.setGravity(4);
        car_tv.setGravity(4);
        info_tv.setGravity(4);
        // The layout's cancel button stays hidden on this screen.
        cancel_travel.setVisibility(View.INVISIBLE);

        // Asynchronous: onMapReady is called later with the map instance, and only then does the
        // camera move.
        driver_acc_map.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The location layer needs fine or coarse permission. With neither granted, the map keeps
        // its default style and camera.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no location permission: leave the map untouched
        } else {
            mMap.setMyLocationEnabled(true);
            mMap.setTrafficEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
            // Both extras must be decimal strings: a missing one makes parseDouble throw
            // NullPointerException, and text such as "abc" throws NumberFormatException. "35.70"
            // parses to 35.7.
            LatLng DefaultLatLng = new LatLng(Double.parseDouble(Lat), Double.parseDouble(Lng));
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(DefaultLatLng)
                    .zoom(17).build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {

                }
            });
        }
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        finish();
    }

    /**
     * Left empty so the back key does nothing while a trip runs.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }
    class NotificationManager implements OneSignal.NotificationReceivedHandler {

        @Override
        public void notificationReceived(OSNotification notification) {
            // Pushes without extra data are ignored and leave the screen open.
            JSONObject data = notification.payload.additionalData;
            if (data != null) {
                String customKey = data.optString("DRIVER_ACCEPT", null);

                if ("RATE".equals(customKey)) {
                    Intent intent = new Intent(AppController.getContext(), RatingDriver.class);
                    // NEW_TASK is required because the start goes through the application context
                    // rather than an activity. REORDER_TO_FRONT brings an existing rating screen
                    // forward instead of stacking another.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    AppController.getContext().startActivity(intent);

                }

                // Runs for every push with extra data, whether or not it asked for a rating.
                finish();
            }
        }
    }


}
