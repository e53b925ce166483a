/*
 * Shows the driver assigned to a trip. Name, car, plate, position and whether cancelling is
 * offered arrive as intent extras, and onMapReady puts a car marker at the given coordinates.
 * onCreate registers the inner NotificationManager as OneSignal's receive handler. An "ACCEPT"
 * payload opens StartTravelActivity with the driver's data and cancelling turned off. A "RATE"
 * payload is passed to the activity's own notificationReceived, which opens RatingDriver. The
 * cancel button sends SendCancelNotification with the driver ID and returns to the map screen,
 * while back does nothing.
 */
package com.tortalin.TaxTapPassenger.activity;

import android.Manifest;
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
import com.tortalin.taxido.helper.SendCancelNotification;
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

import org.json.JSONObject;

public class DriverAcceptActivity extends AppCompatActivity implements OneSignal.NotificationReceivedHandler, OnMapReadyCallback {

    /**
     * Driver ID from the intent, sent as the only argument of a cancel request.
     */
    String D_ID;
    Button cancel_travel;
    TextView car_tv;
    SupportMapFragment driver_acc_map;
    Button driver_profile;
    TextView info_tv;
    private GoogleMap mMap;
    TextView pelak_tv;
    TextView price_tv;
    RatingBar ratingBar;
    TextView timer_tv;
    /**
     * Coordinates are kept as strings and parsed only when the map is ready.
     */
    String Lat;
    String Lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_accept);
        price_tv = (TextView) findViewById(R.id.driver_acc_price_tv);
        timer_tv = (TextView) findViewById(R.id.driver_acc_timer_tv);
        info_tv = (TextView) findViewById(R.id.driver_acc_info_tv);
        car_tv = (TextView) findViewById(R.id.driver_acc_info_car_tv);
        pelak_tv = (TextView) findViewById(R.id.driver_acc_info_pelak_tv);
        cancel_travel = (Button) findViewById(R.id.driver_acc_cancel_btn);
        driver_profile = (Button) findViewById(R.id.driver_acc_profile_img);
        ratingBar = (RatingBar) findViewById(R.id.driver_acc_rating_bar);
        driver_acc_map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.driver_accept_map);
        // The handler registered here is the inner NotificationManager, not this activity,
        // although the activity implements the same interface.
        OneSignal.startInit(this).setNotificationReceivedHandler(new NotificationManager()).init();
        // InAppAlert makes notifications that arrive while the app is in focus appear as an in-app
        // alert.
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.InAppAlert);
        Intent i = getIntent();
        D_ID = i.getStringExtra("DRIVER_UID");
        // A missing extra shows up as the word "null" after the label.
        info_tv.setText("نام راننده : " + i.getStringExtra("DRIVER_NAME"));
        car_tv.setText("مدل خودرو : " + i.getStringExtra("DRIVER_CAR"));
        pelak_tv.setText("شماره پلاک : " + i.getStringExtra("DRIVER_PELAK"));
        Lat = i.getStringExtra("LAT");
        Lng = i.getStringExtra("LNG");
        // Throws if the "cancel_status" extra is missing. INVISIBLE keeps the button's space.
        if (i.getStringExtra("cancel_status").equals("false")) {
            cancel_travel.setVisibility(View.INVISIBLE);
        }
        cancel_travel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendCancelNotification scn = new SendCancelNotification(DriverAcceptActivity.this);
                // The request is started and the screen moves on at once, without waiting for a
                // reply.
                scn.execute(D_ID);
                Intent i2 = new Intent(DriverAcceptActivity.this, MainMapNavigationActivity.class);
                startActivity(i2);
                finish();
            }
        });
        // onMapReady is called back later, once the map fragment has its map.
        driver_acc_map.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Without location permission none of the map setup, including the driver marker, takes
        // place.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            mMap.setTrafficEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
            // Double.parseDouble throws on a null or non-numeric value, so both extras must be
            // numeric strings, for example "35.7".
            LatLng DefaultLatLng = new LatLng(Double.parseDouble(Lat), Double.parseDouble(Lng));
            MarkerOptions drivercar = new MarkerOptions().position(DefaultLatLng);
            Marker marker = mMap.addMarker(drivercar);
            marker.showInfoWindow();
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_normal_car));
            marker.setTitle("راننده");
            // Zoom 17 centres the camera close in on the driver's position.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(DefaultLatLng).zoom(17).build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                }
            });
        }
    }

    /**
     * Back is swallowed, so this screen is left only through cancel or a notification.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        // Reached only through the inner handler's RATE branch. With optString's null default, a
        // payload without DRIVER_ACCEPT would make equals throw.
        if (notification.payload.additionalData.optString("DRIVER_ACCEPT", null).equals("RATE")) {
            Intent i = new Intent(this, RatingDriver.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Inner handler that can call finish and notificationReceived of the enclosing activity.
     */
    class NotificationManager implements OneSignal.NotificationReceivedHandler {

        @Override
        public void notificationReceived(OSNotification notification) {
            JSONObject data = notification.payload.additionalData;
            if (data != null) {
                // Every value uses a null default, so a missing key makes the matching toString
                // call in the ACCEPT branch throw.
                String customKey = data.optString("DRIVER_ACCEPT", null);
                String UID = data.optString("UID", null);
                String CAR = data.optString("CAR", null);
                String NAME = data.optString("NAME", null);
                String PELAK = data.optString("PELAK", null);
                String D_ID = data.optString("D_ID", null);
                String LAT = data.optString("LAT", null);
                String LNG = data.optString("LNG", null);
                if (customKey.equals("ACCEPT")) {
                    Intent intent = new Intent(AppController.getContext(), StartTravelActivity.class);
                    // NEW_TASK is needed to start an activity from the application context.
                    // REORDER_TO_FRONT brings an existing StartTravelActivity forward instead of
                    // stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("USER_UID", UID.toString());
                    intent.putExtra("DRIVER_CAR", CAR.toString());
                    intent.putExtra("DRIVER_NAME", NAME.toString());
                    intent.putExtra("DRIVER_PELAK", PELAK.toString());
                    intent.putExtra("DRIVER_UID", D_ID.toString());
                    intent.putExtra("LAT", LAT.toString());
                    intent.putExtra("LNG", LNG.toString());
                    // The extras use the keys this screen reads in onCreate, plus USER_UID.
                    intent.putExtra("cancel_status", "false");
                    AppController.getContext().startActivity(intent);
                } else if (customKey.equals("RATE")) {
                    // The outer method checks the key again and finishes after starting
                    // RatingDriver, and finish is then called once more below.
                    DriverAcceptActivity.this.notificationReceived(notification);
                }
                // Runs for any non-null key, so even an unmatched value closes this screen.
                finish();
            }
        }
    }
}
