package com.tortalin.taxido.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.tortalin.taxido.activity.HttpHandlerPost;
import com.tortalin.taxido.app.EndPoint;

/**
 * Sends the cancel notice to the driver whose id is given to execute.
 */
public class SendCancelNotification extends AsyncTask<String, Void, String> {
    private Context context;

    public SendCancelNotification(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... arg0) {
        // The driver's id goes under the key D_ID. A null id is sent as the text "null".
        return new HttpHandlerPost().makeServiceCall(EndPoint.URL_CANCEL_NOTIF, HttpHandlerPost.form("D_ID", arg0[0]));
    }
}
