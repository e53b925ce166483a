/*
 * Shows the rider's waiting screen after a taxi request and ends it on a driver match, a
 * long-press cancel, the back key or a two-minute timeout. A driver match can come two ways. The
 * CheckDriverAccept thread has a getCurrentTravel lookup run every five seconds, and the OneSignal
 * NotificationManager handler reacts to a push whose DRIVER_ACCEPT value is TRUE. Either way
 * DriverAcceptActivity opens in a fresh task. The onDriverAcceptStatus flag is shared by the UI
 * thread, the polling thread and the lookup's worker thread, and the exits and onDestroy clear it
 * so polling stops. Each exit also asks DeleteDataFromServer to remove the request keyed by UID.
 */
package com.tortalin.taxido.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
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
import com.tortalin.taxido.app.EndPoint;
import com.tortalin.taxido.helper.SQLiteHandler;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserWaitingActivity extends AppCompatActivity implements OneSignal.NotificationReceivedHandler {

    /**
     * The user's phone, read from the local user record, is passed as the first argument of each
     * cancel notice.
     */
    String phone;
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
     * The waiting screen on show, so that the trip start prompt can close it.
     */
    static UserWaitingActivity running;

    //StringBuilder
    StringBuilder sb;

    /**
     * Keeps polling alive. The cancel long-press, the back key, the timeout, a matching lookup and
     * onDestroy clear it. The polling thread checks it before each sleep and again on the UI
     * thread before each lookup.
     */
    boolean onDriverAcceptStatus = true;
    //Parameters
    String origin;
    String dest;
    String price;
    /**
     * user_id and the driver fields below are written by getCurrentTravel on its worker thread for
     * each row it reads, then copied into the driver screen's extras on a match.
     */
    String user_id;

    String TravelStatus;
    String UserPhone;
    String DriverPhone;
    String CAR;
    String NAME;
    String PELAK;
    String D_ID;
    String LAT;
    String LNG;

    /**
     * The extras are read before the polling thread starts, because every lookup and every cancel
     * path sends UID, and the cancel notices send origin, dest and price.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_waiting);
        running = this;

        // Forces en_US as the default Locale and for this activity's resources, so resource
        // lookups and formatting use English.
        String languageToLoad = "en_US";
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        // Keeps the display awake and hides the status bar while the rider waits up to two
        // minutes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        SQLiteHandler db = new SQLiteHandler(this);
        HashMap<String, String> user = db.getUserDetails();
        // The stored user record keeps the phone number under the "email" key.
        phone = user.get("email");

        Intent intent = getIntent();
        UID = intent.getStringExtra("UID");
        origin = intent.getStringExtra("origin");
        dest = intent.getStringExtra("dest");
        price = intent.getStringExtra("price");

        // Registers a NotificationManager, not this activity, as the OneSignal receive handler.
        // Pushes that arrive while the app is in focus show as in-app alerts.
        OneSignal.startInit(this).setNotificationReceivedHandler(new NotificationManager()).init();
        OneSignal.setInFocusDisplaying(OneSignal.OSInFocusDisplayOption.InAppAlert);

        // The first lookup runs about five seconds from now, because the thread sleeps before each
        // request.
        CheckDriverAccept checkDriverAccept = new CheckDriverAccept();
        checkDriverAccept.start();

        cancel = (Button) findViewById(R.id.user_waiting_cancel);
        circle_img = (ImageView) findViewById(R.id.user_waiting_circle_img);
        ads = (ImageView) findViewById(R.id.user_waiting_ads);

        // Cancelling needs a long press. It removes the request, sends a cancel notice whose last
        // argument is "1" (the timeout sends "0"), returns to the map and clears the polling flag.
        cancel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                new DeleteDataFromServer(context).execute(UID);
                new CancelTravelServerNotify(context).execute(phone, origin, dest, price, "1");
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.canceled), Toast.LENGTH_SHORT).show();
                Intent i = new Intent(UserWaitingActivity.this, MainMapNavigationActivity.class);
                startActivity(i);
                finish();
                onDriverAcceptStatus = false;
                return false;
            }
        });

        // A short tap cancels nothing; it only shows a hint toast.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "لطفا دکمه لغو را چند ثانیه نگه دارید", Toast.LENGTH_SHORT).show();
            }
        });

        final URL url;
        try {
            url = new URL("http://ads.example/uploads/advert/picture_advert.png");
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


        // Spins the circle image for as long as the screen waits.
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
     * Closes the screen on any notification, with or without extra data; the customkey value is
     * only logged.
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
     * Switches the current resource configuration to English in place. onCreate instead builds a
     * fresh Configuration and also changes the default Locale.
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
     * Stops polling and the timer first, so neither can act on a destroyed screen. running is
     * cleared only if it still points here, so a newer instance keeps its reference.
     */
    @Override
    public void onDestroy() {
        onDriverAcceptStatus = false;
        myCountDownTimer.cancel();
        if (running == this)
            running = null;
        super.onDestroy();
        // A rotation keeps the request: the screen comes back at once.
        if (!isChangingConfigurations())
            new DeleteDataFromServer(context).execute(UID);
        finish();
    }

    /**
     * Unlike the long-press cancel, this sends no cancel notice. It only removes the request,
     * reopens the map and stops polling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        new DeleteDataFromServer(context).execute(UID);
        Intent i = new Intent(UserWaitingActivity.this, MainMapNavigationActivity.class);
        startActivity(i);
        finish();
        onDriverAcceptStatus = false;
    }

    /**
     * Runs one lookup of the current travels for UID. Because an AsyncTask runs only once, polling
     * creates a new instance every five seconds. All the work, including starting the driver
     * screen and finishing, happens in doInBackground, so onPostExecute has nothing to do.
     */
    private class getCurrentTravel extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... arg0) {
            HttpHandler sh = new HttpHandler();

            // For example, a UID of abc gives URL_GET_CURRENT_TRV followed by ?UID=abc.
            String url = EndPoint.URL_GET_CURRENT_TRV + "?UID=" + UID;

            // Making a request to url and getting response
            String jsonStr = sh.makeServiceCall(url);

            // A null body means the request failed. Nothing changes, and the next poll tries
            // again.
            if (jsonStr != null) {
                try {
                    JSONArray contacts = new JSONArray(jsonStr);

                    // looping through all travels
                    for (int i = 0; i < contacts.length(); i++) {
                        JSONObject c = contacts.getJSONObject(i);

                        user_id = c.getString("user_uid");
                        TravelStatus = c.getString("driver_status");

                        // A row matches only when it belongs to this rider and its driver_status
                        // is "0"; other rows are read but skipped. A match clears the flag first,
                        // so the polling thread stops queuing lookups.
                        if (user_id.equals(UID) && TravelStatus.equals("0")) {
                            onDriverAcceptStatus = false;
                            // interrupted() is static and acts on this worker thread, clearing its
                            // interrupt status; the polling thread stops through the flag.
                            CheckDriverAccept.interrupted();
                            UserPhone = c.getString("user_phone");
                            CAR = c.getString("driver_car");
                            NAME = c.getString("driver_name");
                            PELAK = c.getString("driver_pelak");
                            DriverPhone = c.getString("driver_phone");
                            D_ID = c.getString("driver_code");
                            LAT = c.getString("driver_lat");
                            LNG = c.getString("driver_lng");

                            Intent intent = new Intent(UserWaitingActivity.this, DriverAcceptActivity.class);
                            // NEW_TASK with CLEAR_TASK makes the driver screen the root of a fresh
                            // task, so going back does not return to this screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("USER_UID", user_id.toString());
                            intent.putExtra("DRIVER_CAR", CAR.toString());
                            intent.putExtra("DRIVER_NAME", NAME.toString());
                            intent.putExtra("DRIVER_PELAK", PELAK.toString());
                            intent.putExtra("DRIVER_UID", D_ID.toString());
                            intent.putExtra("DRIVER_PHONE", DriverPhone.toString());
                            intent.putExtra("LAT", LAT.toString());
                            intent.putExtra("LNG", LNG.toString());
                            startActivity(intent);
                            // Removes the waiting request once the driver screen has been started.
                            new DeleteDataFromServer(context).execute(UID);
                            finish();
                        }
                    }
                } catch (final JSONException e) {
                    // A malformed body, or a row missing any key read with getString, ends this
                    // lookup and skips the later rows.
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
     * Handles pushes. Only a payload whose DRIVER_ACCEPT is exactly TRUE opens the driver screen;
     * other payloads are ignored. Unlike the polling path, it also passes cancel_status and
     * DRIVER_CODE.
     */
    class NotificationManager implements OneSignal.NotificationReceivedHandler {

        @Override
        public void notificationReceived(OSNotification notification) {
            JSONObject data = notification.payload.additionalData;
            if (data != null) {
                String customKey = data.optString("DRIVER_ACCEPT", null);
                // These locals shadow the activity's fields. Every key read here must be present,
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
                    new DeleteDataFromServer(context).execute(UserWaitingActivity.this.UID);
                    finish();
                }
            }
        }
    }

    /**
     * Each round sleeps five seconds, then posts a lookup to the UI thread, which is where
     * AsyncTask.execute is called. The flag is checked again inside the posted runnable because it
     * may be cleared during the sleep. An interrupt only skips that round; the loop runs until the
     * flag is false.
     */
    class CheckDriverAccept extends Thread {
        @Override
        public void run() {
            while (onDriverAcceptStatus) {
                try {
                    Thread.sleep(5000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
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


    /**
     * Sets the two-minute limit. onTick is empty, so the 10 ms ticks change nothing. onDestroy
     * cancels the timer, so onFinish runs only while the screen is still alive.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // On timeout this removes the request, shows the no-taxi message, sends a cancel
            // notice ending in "0" and stops polling. The screen stays open for the user to leave.
            new DeleteDataFromServer(context).execute(UID);
            tv.setText(getResources().getString(R.string.no_taxi));
            new CancelTravelServerNotify(context).execute(phone, origin, dest, price, "0");
            onDriverAcceptStatus = false;
        }
    }

}
