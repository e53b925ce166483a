package com.tortalin.taxido.activity;

import android.content.Context;
import android.os.AsyncTask;

import com.tortalin.taxido.app.EndPoint;

/**
 * Asks the server to send the verification code (execute(phone, code)) by SMS.
 */
public class SendVerficationSms extends AsyncTask<String, Void, String> {
    private Context context;

    public SendVerficationSms(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... arg0) {
        // Takes its arguments by position: phone, then code. The code is sent as given, so the
        // caller generates it.
        return new HttpHandlerPost().makeServiceCall(EndPoint.URL_SEND_SMS, HttpHandlerPost.form("PHONE", arg0[0], "CODE", arg0[1]));
    }
}
