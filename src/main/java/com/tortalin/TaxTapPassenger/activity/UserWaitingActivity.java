/*
 * Waiting screen shown after a taxi request. It keeps the display on, spins a circle and runs a
 * two-minute countdown while a push handler listens for a driver's acceptance. The request is
 * identified by the UID extra. The cancel button, the back key, the timeout and destruction
 * outside a configuration change each pass it to DeleteDataFromServer. An acceptance also deletes
 * it, after handing the driver data to DriverAcceptActivity. The static running field lets the
 * trip start prompt close this screen from outside.
 */
package com.tortalin.TaxTapPassenger.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortalin.TaxTapPassenger.R;
import com.tortalin.TaxTapPassenger.app.AppController;
import com.tortalin.taxido.activity.DeleteDataFromServer;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.util.Locale;

import org.json.JSONObject;

public class UserWaitingActivity extends AppCompatActivity implements OneSignal.NotificationReceivedHandler {

    private Button cancel;
    TextView tv;
    ImageView circle_img;
    Animation animation;
    /**
     * Created in onCreate and cancelled in onDestroy.
     */
    MyCountDownTimer myCountDownTimer;
    Context context;
    int i=0;
    /**
     * Request id from the UID extra; every delete call sends this value.
     */
    String UID;
    Locale myLocale;

    /**
     * The waiting screen on show, so that the trip start prompt can close it.
     */
    static UserWaitingActivity running;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_waiting);
        // Set right after the layout so the trip start prompt can reach this instance; cleared
        // again in onDestroy.
        running = this;

        String languageToLoad  = "en_US";

        // Replaces the process default locale and this activity's resource configuration with one
        // built from the language string above, so resource lookups no longer follow the device
        // language.
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // Keeps the display awake and hides the status bar for the whole wait.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent i = getIntent();
        UID= i.getStringExtra("UID");
        // The inner handler, not this activity, receives pushes that arrive while the app runs.
        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new NotificationManager())
                .init();

        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.InAppAlert);

        cancel = (Button) findViewById(R.id.user_waiting_cancel);
        circle_img = (ImageView) findViewById(R.id.user_waiting_circle_img);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete is queued in the background, while the toast shows and the main map
                // opens at once.
                new DeleteDataFromServer(context).execute(UID);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.canceled) ,Toast.LENGTH_SHORT).show();
                Intent i = new Intent(UserWaitingActivity.this, MainMapNavigationActivity.class);
                startActivity(i);
                finish();
            }
        });
        animation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        circle_img.startAnimation(animation);

        Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/clock.ttf");
        tv = (TextView) findViewById(R.id.user_waiting_tv);
        tv.setText("در حال انتظار برای تاکسی");

        // 120000 ms is two minutes; onTick is empty, so the 10 ms interval only sets how often the
        // timer wakes.
        myCountDownTimer = new MyCountDownTimer(120000, 10);
        myCountDownTimer.start();

    }



    @Override
    public void notificationReceived(OSNotification notification) {
        // Every push passed here closes the screen, with or without data; a customkey value is
        // only logged.
        JSONObject data = notification.payload.additionalData;
        finish();
        if (data != null) {
            String customKey = data.optString("customkey", null);
            finish();
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }

    }
    /**
     * Like the locale setup in onCreate, but uses plain "en" and edits the current resource
     * configuration in place.
     */
    public void setLocale() {

        myLocale = new Locale("en");
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);}

    @Override
    public void onDestroy(){
        // Cancelled first so the timeout's delete and text update cannot run on a destroyed
        // screen.
        myCountDownTimer.cancel();
        // Clears the reference only if no newer waiting screen has replaced it.
        if (running == this)
            running = null;
        super.onDestroy();
        // A rotation keeps the request: the screen comes back at once.
        if (!isChangingConfigurations())
            new DeleteDataFromServer(context).execute(UID);
        finish();
    }

    @Override
    public void onBackPressed(){
        // The superclass call finishes the activity; the delete and the jump to the main map still
        // run afterwards.
        super.onBackPressed();
        new DeleteDataFromServer(context).execute(UID);
        Intent i=new Intent(this, MainMapNavigationActivity.class);
        startActivity(i);
        finish();
    }
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            new DeleteDataFromServer(context).execute(UID);
            // The request is removed on timeout, but the screen stays open showing the no-taxi
            // text.
            tv.setText(getResources().getString(R.string.no_taxi));
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }

    class NotificationManager implements OneSignal.NotificationReceivedHandler {
        @Override
        public void notificationReceived(OSNotification notification) {
            JSONObject data = notification.payload.additionalData;
            if (data != null) {
                String customKey = data.optString("DRIVER_ACCEPT", null);
                // This local UID shadows the activity field; the delete below uses
                // UserWaitingActivity.this.UID to reach the request id.
                String UID = data.optString("UID", null);
                String CAR = data.optString("CAR", null);
                String NAME = data.optString("NAME", null);
                String PELAK = data.optString("PELAK", null);
                String D_ID = data.optString("D_ID", null);
                String LAT = data.optString("LAT", null);
                String LNG = data.optString("LNG", null);
                // Only an exact "TRUE" counts. Every field read above must then be present, since
                // toString on a missing one throws NullPointerException.
                if ("TRUE".equals(customKey)) {
                    Intent intent = new Intent(AppController.getContext(), DriverAcceptActivity.class);
                    // NEW_TASK is needed because the start goes through the application context
                    // rather than an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("USER_UID", UID.toString());
                    intent.putExtra("DRIVER_CAR", CAR.toString());
                    intent.putExtra("DRIVER_NAME", NAME.toString());
                    intent.putExtra("DRIVER_PELAK", PELAK.toString());
                    intent.putExtra("DRIVER_UID",D_ID.toString());
                    intent.putExtra("LAT",LAT.toString());
                    intent.putExtra("LNG",LNG.toString());
                    intent.putExtra("cancel_status","true");
                    AppController.getContext().startActivity(intent);
                    new DeleteDataFromServer(context).execute(UserWaitingActivity.this.UID);
                    finish();
                }
            }
        }
    }

}
