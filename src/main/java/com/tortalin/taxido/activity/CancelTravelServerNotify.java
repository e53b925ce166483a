/*
 * Posts the five execute arguments, in order, as the PHONE, ORIGIN, DEST, PRICE and STATUS form
 * fields to the user-cancel endpoint off the main thread. All five are needed, since each is read
 * by its index.
 */
package com.tortalin.taxido.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.tortalin.taxido.app.EndPoint;

/**
 * Tells the server that the passenger cancelled: execute(phone, origin, dest, price, status).
 */
public class CancelTravelServerNotify extends AsyncTask<String, Void, String> {
    private Context context;

    public CancelTravelServerNotify(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... arg0) {
        return new HttpHandlerPost().makeServiceCall(EndPoint.URL_USER_CANCEL, HttpHandlerPost.form("PHONE", arg0[0], "ORIGIN", arg0[1], "DEST", arg0[2], "PRICE", arg0[3], "STATUS", arg0[4]));
    }
}
