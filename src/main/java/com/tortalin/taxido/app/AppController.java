/*
 * Sets the static Context that getContext returns, which is null before onCreate runs. It then
 * starts OneSignal with MyNotificationReceivedHandler for incoming notifications and creates the
 * history database through HistoryMainActivity.createDB.
 */
package com.tortalin.taxido.app;

import android.app.Application;
import android.content.Context;

import com.onesignal.OneSignal;
import com.tortalin.taxido.activity.HistoryMainActivity;
import com.tortalin.taxido.helper.MyNotificationReceivedHandler;

public class AppController extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        OneSignal.startInit(this).setNotificationReceivedHandler(new MyNotificationReceivedHandler()).init();
        HistoryMainActivity.createDB(this);
    }

    public static Context getContext() {
        return context;
    }
}
