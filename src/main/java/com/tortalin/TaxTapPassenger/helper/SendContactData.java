/*
 * Posts the four execute arguments, in order, as the PHONE, MESSAGE, ONESIGNAL and TIME form
 * fields to the contact endpoint on a background thread. The task result is the response body, or
 * null when the request fails.
 */
package com.tortalin.TaxTapPassenger.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.tortalin.taxido.activity.HttpHandlerPost;
import com.tortalin.taxido.app.EndPoint;

/**
 * Sends a contact-us message: execute(phone, message, onesignal, time).
 */
public class SendContactData extends AsyncTask<String, Void, String> {
    private Context context;

    public SendContactData(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... arg0) {
        return new HttpHandlerPost().makeServiceCall(EndPoint.URL_SEND_CONTACT, HttpHandlerPost.form("PHONE", arg0[0], "MESSAGE", arg0[1], "ONESIGNAL", arg0[2], "TIME", arg0[3]));
    }
}
