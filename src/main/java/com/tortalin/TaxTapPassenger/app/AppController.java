/*
 * Keeps a static application Context set in onCreate, so getContext returns null until the
 * Application has been created. Also creates the history database at startup through
 * HistoryMainActivity.createDB.
 */
package com.tortalin.TaxTapPassenger.app;

import android.app.Application;
import android.content.Context;

import com.tortalin.TaxTapPassenger.activity.HistoryMainActivity;

public class AppController extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        HistoryMainActivity.createDB(this);
    }

    public static Context getContext() {
        return context;
    }
}
