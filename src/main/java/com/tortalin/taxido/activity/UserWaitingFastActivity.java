/*
 * Shows the waiting screen for a fast trip request identified by UID. It leaves on a driver push,
 * a cancel tap or the back key, and shows a no-taxi message after two minutes. Unlike
 * UserWaitingActivity it does not poll the server: only the OneSignal NotificationManager handler
 * opens DriverAcceptActivity in a fresh task, on a payload whose DRIVER_ACCEPT equals TRUE. Cancel
 * and back remove the request through DeleteDataFromServer and return to FastTravel, with no
 * separate cancel notice. onDestroy cancels the timer and removes the request unless the activity
 * is only being recreated.
 */
package com.tortalin.taxido.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.tortalin.taxido.R;
import com.tortalin.taxido.app.AppController;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONObject;

public class UserWaitingFastActivity extends AppCompatActivity implements OneSignal.NotificationReceivedHandler {

    String UID;
    int i = 0;

    private Button cancel;
    ImageView circle_img;
    Animation animation;

    TextView tv;
    ImageView ads;
    Context context;
    Locale myLocale;

    MyCountDownTimer myCountDownTimer;


    /**
     * Only UID comes from the intent here. It is read before any handler is set up, because the
     * cancel tap, the push handler and the timer all send it to DeleteDataFromServer.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_waiting);

        // Forces en_US as the default Locale and for this activity's resources.
        String languageToLoad = "en_US";
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // Keeps the display awake and hides the status bar during the wait.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        Intent intent = getIntent();
        UID = intent.getStringExtra("UID");

        // Registers a NotificationManager as the OneSignal receive handler; this activity's own
        // notificationReceived is not the one passed here.
        OneSignal.startInit(this).setNotificationReceivedHandler(new NotificationManager()).init();
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.InAppAlert);

        cancel = (Button) findViewById(R.id.user_waiting_cancel);
        circle_img = (ImageView) findViewById(R.id.user_waiting_circle_img);
        ads = (ImageView) findViewById(R.id.user_waiting_ads);

        // A single tap cancels here, with no long-press step. It removes the request and returns
        // to FastTravel.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DeleteDataFromServer(context).execute(UID);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.canceled), Toast.LENGTH_SHORT).show();
                Intent i = new Intent(UserWaitingFastActivity.this, FastTravel.class);
                startActivity(i);
                finish();
            }
        });

        final URL url;
        try {
            url = new URL("http://trn.ir/wp-content/uploads/2016/07/%D8%AA%D8%A8%D9%84%DB%8C%D8%BA%D8%A7%D8%AA-%D8%A2%D9%86%D9%84%D8%A7%DB%8C%D9%86.png");
            // The picture is read off the UI thread and shown back on it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // try-with-resources closes the stream. A network failure is only logged, and
                    // the ad view stays empty.
                    try (InputStream in = url.openConnection().getInputStream()) {
                        final Bitmap bmp = BitmapFactory.decodeStream(in);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ads.setImageBitmap(bmp);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }


        // Spins the circle image while the screen waits.
        animation = AnimationUtils.loadAnimation(this, R.anim.rotate_anim);
        circle_img.startAnimation(animation);

        Typeface tf = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/clock.ttf");
        tv = (TextView) findViewById(R.id.user_waiting_tv);
        tv.setText("در حال انتظار برای تاکسی");

        //two minutes long with 10 millisecond ticks
        myCountDownTimer = new MyCountDownTimer(120000, 10);
        myCountDownTimer.start();

    }

    /**
     * Closes the screen on any notification; customkey is only logged.
     */
    @Override
    public void notificationReceived(OSNotification notification) {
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
     * Switches the current resource configuration to English in place, without changing the
     * default Locale.
     */
    public void setLocale() {
        myLocale = new Locale("en");
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Cancels the timer so onFinish cannot touch a destroyed screen. With no polling thread here,
     * nothing else needs stopping.
     */
    @Override
    public void onDestroy() {
        myCountDownTimer.cancel();
        super.onDestroy();
        // A rotation keeps the request: the screen comes back at once.
        if (!isChangingConfigurations())
            new DeleteDataFromServer(context).execute(UID);
        finish();
    }

    /**
     * Takes the same exit as the cancel tap: it removes the request and returns to FastTravel.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        new DeleteDataFromServer(context).execute(UID);
        Intent i = new Intent(UserWaitingFastActivity.this, FastTravel.class);
        startActivity(i);
        finish();
    }


    /**
     * Handles pushes. Only a payload whose DRIVER_ACCEPT is exactly TRUE opens the driver screen,
     * with cancel_status set to true and the driver's code added; other payloads are ignored.
     */
    class NotificationManager implements OneSignal.NotificationReceivedHandler {

        @Override
        public void notificationReceived(OSNotification notification) {
            JSONObject data = notification.payload.additionalData;
            if (data != null) {
                String customKey = data.optString("DRIVER_ACCEPT", null);
                // These locals shadow the activity's UID. Every key read here must be present,
                // because optString returns null for a missing key and the toString calls below
                // need a value.
                String UID = data.optString("UID", null);
                String CAR = data.optString("CAR", null);
                String NAME = data.optString("NAME", null);
                String PELAK = data.optString("PELAK", null);
                String D_ID = data.optString("D_ID", null);
                String LAT = data.optString("LAT", null);
                String LNG = data.optString("LNG", null);
                String PHONE = data.optString("PHONE", null);
                String CODE = data.optString("CODE", null);

                if ("TRUE".equals(customKey)) {
                    // The driver screen is started from the application context, which is why
                    // NEW_TASK is set.
                    Intent intent = new Intent(AppController.getContext(), DriverAcceptActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("USER_UID", UID.toString());
                    intent.putExtra("DRIVER_CAR", CAR.toString());
                    intent.putExtra("DRIVER_NAME", NAME.toString());
                    intent.putExtra("DRIVER_PELAK", PELAK.toString());
                    intent.putExtra("DRIVER_UID", D_ID.toString());
                    intent.putExtra("LAT", LAT.toString());
                    intent.putExtra("LNG", LNG.toString());
                    intent.putExtra("cancel_status", "true");
                    intent.putExtra("DRIVER_PHONE", PHONE.toString());
                    intent.putExtra("DRIVER_CODE", CODE.toString());
                    AppController.getContext().startActivity(intent);
                    // The outer UID is named explicitly because the local UID above hides it.
                    new DeleteDataFromServer(context).execute(UserWaitingFastActivity.this.UID);
                    finish();
                }
            }
        }
    }


    /**
     * Sets the two-minute limit with an empty onTick, so only onFinish has an effect; onDestroy
     * cancels the timer.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * On timeout only the request is removed and the no-taxi message shown. No cancel notice
         * is sent, and the screen stays open.
         */
        @Override
        public void onFinish() {
            new DeleteDataFromServer(context).execute(UID);
            tv.setText(getResources().getString(R.string.no_taxi));

        }
    }

}
